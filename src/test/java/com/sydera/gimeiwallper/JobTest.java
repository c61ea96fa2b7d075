package com.sydera.gimeiwallper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.sydera.gimeiwallper.byl_service.BaseDownLoadService;
import com.sydera.gimeiwallper.byl_util.FileUtils;
import com.sydera.gimeiwallper.model_comment.utils_http.down.HttpDownLoadVideoMannager;
import com.sydera.gimeiwallper.model_comment.utils_http.down.HttpDownloadManager;
import com.sydera.gimeiwallper.model_comment.utils_rxbus.RxBus;
import com.sydera.gimeiwallper.model_comment.utils_share_preference.SharePreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Base of the job tests: the API server replacement runs once per JVM and the app reaches it through api.base. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static ApiServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    static { // as on a device, Retrofit's enqueue() answers on the main thread (it looks for the Dalvik VM)
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, JobTest.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @BeforeClass
    public static void startServer() {
        server = ApiServer.startShared();
    }

    /** The device binds the app's download service for the screens that bind it; each test has its own storage. */
    @Before
    public void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaseDownLoadService.class),
                Robolectric.setupService(BaseDownLoadService.class).onBind(null));
        FileUtils.SDPATH = Environment.getExternalStorageDirectory().getPath() + "/GiMei/";
        HttpDownloadManager.ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/GiMei";
        HttpDownLoadVideoMannager.ROOT_DIR = FileUtils.SDPATH;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(RxBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(SharePreferenceManager.class, "manager", null);
    }

    /** Activities a test started end with it, so their RxBus subscriptions don't reach later tests. */
    @After
    public void destroyStarted() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** Starts an activity with the intent its caller builds and ends it after the test. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        started.add(c);
        return c.get();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from a worker thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Runs the body while every API call fails with HTTP 500, as on a dropped network; then the server answers again. */
    public static void whileServerFails(Callable<?> body) throws Exception {
        HttpServer http = ReflectionHelpers.getField(server, "server");
        http.removeContext("/");
        http.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        try {
            body.call();
        } finally {
            http.removeContext("/");
            http.createContext("/", ex -> ReflectionHelpers.callInstanceMethod(server, "handle",
                    ReflectionHelpers.ClassParameter.from(HttpExchange.class, ex)));
        }
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
