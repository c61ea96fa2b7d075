/*
 * Discovery screen with four tiles and a banner carousel: the call, theme and camera tiles start
 * their activities, and the camera tile first needs the CAMERA permission. On initData it requests
 * the banner list from the server, signed with a timestamp digest. It parses the JSON reply into
 * bannerBeans, copies each back_img into list in the same order, and only then configures and
 * starts the Banner. Because list and bannerBeans are filled in step, a slide position picks the
 * matching bean, and a click opens that bean's url in an external browser.
 */
package com.sydera.gimeiwallper.model_home.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.sydera.gimeiwallper.R;
import com.sydera.gimeiwallper.byl_base.BaseFragment;
import com.sydera.gimeiwallper.byl_custom.Constants;
import com.sydera.gimeiwallper.byl_util.ShowToastUtils;
import com.sydera.gimeiwallper.byl_util.TimeUtil;
import com.sydera.gimeiwallper.model_call.activity.CallVideoListActivity;
import com.sydera.gimeiwallper.model_camera.CameraActivity;
import com.sydera.gimeiwallper.model_comment.utils_gson.GsonManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManager;
import com.sydera.gimeiwallper.model_comment.utils_http.HttpManagerListen;
import com.sydera.gimeiwallper.model_comment.utils_http.down.MD5Util;
import com.sydera.gimeiwallper.model_comment.utils_log.LogUtils;
import com.sydera.gimeiwallper.model_data.found.BannerBean;
import com.sydera.gimeiwallper.model_trans_theme.activity.TransThemeListActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoundFragment extends BaseFragment implements View.OnClickListener, OnBannerListener {
    /**
     * Request codes that tell permission results apart in onRequestPermissionsResult; only the
     * camera code is handled there.
     */
    private static final int PERMISSIONS_REQUEST_CAMERA = 0x01C6;
    private static final int PERMISSIONS_REQUEST_VR = 0x01C7;

    private Banner banner;
    private WebView webView;
    /**
     * Slide image URLs, index-aligned with bannerBeans; MyLoader receives each element as its
     * path.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Replaced by the parsed response in onSucceed; the click listener reads it by slide position.
     */
    private List<BannerBean> bannerBeans = new ArrayList<>();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_found, container, false);
    }

    @Override
    public void initView(View rootView) {
        banner = (Banner) rootView.findViewById(R.id.banner);
        rootView.findViewById(R.id.relaCall).setOnClickListener(this);
        rootView.findViewById(R.id.relaVR).setOnClickListener(this);
        rootView.findViewById(R.id.relaTransTheme).setOnClickListener(this);
        rootView.findViewById(R.id.relaCamera).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The banner is not shown here; getBanner shows it asynchronously once the response
        // arrives.
        getBanner();
    }

    /**
     * showBanner registers this listener and then an anonymous one; this body does nothing.
     */
    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relaCall:
                startActivity(new Intent(getActivity(), CallVideoListActivity.class));
                break;
            case R.id.relaVR:
                break;
            case R.id.relaCamera:
                // The camera opens either right away, if already granted, or later from
                // onRequestPermissionsResult.
                checkSelfPermission();
                break;
            case R.id.relaTransTheme:
                startActivity(new Intent(getActivity(), TransThemeListActivity.class));
                break;
        }
    }


    /**
     * 加载banner
     */
    private void showBanner() {
        //设置样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new MyLoader());
        //设置图片集合
        banner.setImages(list);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6).setOnBannerListener(this).start();

        //轮播图片点击监听
        banner.setOnBannerListener(new OnBannerListener() {
            // position is the slide index, which equals the bannerBeans index because list was
            // built from bannerBeans in order.
            @Override
            public void OnBannerClick(int position) {
                webView = new WebView(getActivity());
                String url = bannerBeans.get(position).getUrl();
                openUrl(url);
            }
        });
    }


    // 方法1：通过浏览器打开网站
    private void openUrl(String url){
        // ACTION_VIEW hands the URI to whatever app handles its scheme; if no app can,
        // startActivity throws ActivityNotFoundException.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW , uri) ;
        startActivity(intent);
    }

    // 方法2：通过WebView组件打开
    private void openWebView(String url) {
        // Relies on webView having been created by the banner click listener; until then it is
        // null.
        WebSettings webSettings = webView.getSettings();

        webSettings.setAppCacheEnabled(true);//启用或禁用H5appCache
        webSettings.setDomStorageEnabled(true);//启用或禁用H5,DomStorage
        webSettings.supportMultipleWindows();
        webSettings.setAllowContentAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);//支持viewport
        webSettings.setLoadWithOverviewMode(true);//缩放至屏幕大小

        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);//是否保存表单数据

        webSettings.setJavaScriptEnabled(true); //设置是否可执行javaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        //根据传入的参数再去加载新的网页
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient());
    }

    private void getBanner() {
        // sign is the MD5 of this same timestamp string followed by a fixed suffix, so time and
        // sign must come from one value.
        String time = TimeUtil.getTimestamp(System.currentTimeMillis());
        Map<String, String> param = new HashMap<>();
        param.put("sign", MD5Util.md5(time + "_SIGN_SALT_PLACEHOLDER"));
        param.put("time", time);
        // TYPE_LIST is chosen because the reply is a JSON array of banners, not a single object.
        HttpManager manager = new HttpManager.Builder()
                .setParames(param)
                .setUrl(Constants.URL_BANNER)
                .setUserType(HttpManager.UserType.TYPE_LIST)
                .setContext(getActivity())
                .build();
        // The listener is set before addData so the callbacks are in place when the request is
        // made.
        manager.setListener(new HttpManagerListen() {
            @Override
            public void onSucceed(String result) {
                LogUtils.i("result_succees", result);
                // Gson reads the body as a List<BannerBean>; a body that is not valid JSON makes
                // fromJson throw JsonSyntaxException.
                bannerBeans = GsonManager.getInstance().getGson().fromJson(result, new TypeToken<List<BannerBean>>() {
                }.getType());
                // Each bean adds one image URL in the same order, e.g. three beans give list
                // entries 0, 1 and 2 matching bannerBeans 0, 1 and 2.
                for (int i = 0; i < bannerBeans.size(); i++) {
                    list.add(bannerBeans.get(i).getBack_img());
                }

                // Called only on success, so on failure or error the banner is never configured or
                // started.
                showBanner();
            }

            @Override
            public void onFailed(String result) {
                // Failures are only logged, with no retry and no message shown to the user.
                LogUtils.i("result_faile", result);
            }

            @Override
            public void onError() {
                LogUtils.i("result_error", "请求失败");
            }
        });
        manager.addData();
    }

    /**
     * Banner calls displayImage once per slide with an element of list as path, which is why the
     * cast to String holds.
     */
    private class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            Glide.with(context).load((String) path).into(imageView);
        }
    }

    /**
     * Uses the fragment's own requestPermissions so the result comes back to this fragment's
     * onRequestPermissionsResult rather than only to the activity.
     */
    void checkSelfPermission() {

        int openCamera = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);

        if (openCamera != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        } else {
            startActivity(new Intent(getActivity(), CameraActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA:
                // An empty grantResults array means the request was interrupted, so it is treated
                // as a denial and the toast is shown.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startActivity(new Intent(getActivity(), CameraActivity.class));
                } else {
                    ShowToastUtils.showShort(getActivity(), "请打开相机权限");
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
