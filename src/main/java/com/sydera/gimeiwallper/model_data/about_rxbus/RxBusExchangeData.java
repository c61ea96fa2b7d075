package com.sydera.gimeiwallper.model_data.about_rxbus;

/**
 * Event sent through RxBus: a type from ExchangeDataTag and a message (an id, url or "").
 */
public class RxBusExchangeData {
    private int type;
    private String msg;

    public RxBusExchangeData(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
