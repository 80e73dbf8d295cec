/*
 * Maps each video source to the classes that handle it and builds instances of them by reflection.
 * Classes are kept in two SparseArrays keyed by the source's ordinal: a UrlProber class, which
 * createProber requires, and an optional PageLoadHook class. The shared instance comes from
 * instanceHolder, whose create() registers one source before handing the instance out. Both create
 * methods first try a public constructor taking a Context and fall back to the no-argument
 * constructor when there is none.
 */
package app.bridge;

import android.content.Context;
import android.util.SparseArray;

import app.douyin.DouyinUrlMatcher;
import app.douyin.DouyinWebViewClient;

import com.privirio.tools.VideoSource;
import com.briteria.wink.util.LazyValue;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ProberRegistry {
    private final SparseArray<Class<? extends UrlProber>> probers = new SparseArray<>();
    private final SparseArray<Class<? extends PageLoadHook>> parsers = new SparseArray<>();

    private ProberRegistry() {

    }

    public static ProberRegistry getInstance() {
        return instanceHolder.get();
    }


    private static final LazyValue<ProberRegistry> instanceHolder = new LazyValue<ProberRegistry>() {
        @Override
        protected ProberRegistry create() {
            ProberRegistry instance = new ProberRegistry();
            instance.register(VideoSource.douyin, DouyinUrlMatcher.class, DouyinWebViewClient.class);
            return instance;
        }
    };

    public PageLoadHook createParser(Context ctx, VideoSource source,
                                     JsBridgeManager bridgeManager)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        // A source with no registered parser yields null instead of an error, unlike createProber.
        Class<? extends PageLoadHook> parserCls = parsers.get(source.ordinal());
        if (parserCls == null) {
            return null;
        }

        PageLoadHook urlParser;
        try {
            Constructor<? extends PageLoadHook> cons = parserCls.getConstructor(Context.class);
            urlParser = cons.newInstance(ctx);
        } catch (NoSuchMethodException err) {
            // 没有 Context 构造方法时使用无参构造
            urlParser = parserCls.newInstance();
        }

        // Parsers that also implement JsInjector get the bridge name the manager uses for this
        // source; with a null manager that step is skipped and the parser is returned as built.
        if (urlParser != null && urlParser instanceof JsInjector && bridgeManager != null) {
            JsInjector injector = (JsInjector) urlParser;
            injector.setBridgeName(bridgeManager.getBridgeName(source));
        }
        return urlParser;
    }

    public UrlProber createProber(Context ctx, VideoSource source)
            throws IllegalAccessException, InstantiationException, InvocationTargetException {
        Class<? extends UrlProber> proberCls = probers.get(source.ordinal());
        if (proberCls == null) {
            // A missing prober throws here, whereas a missing parser in createParser only returns
            // null.
            throw new IllegalStateException("not URLProber implements for source " + source);
        }

        try {
            Constructor<? extends UrlProber> cons = proberCls.getConstructor(Context.class);
            return cons.newInstance(ctx);
        } catch (NoSuchMethodException err) {
            // 没有 Context 构造方法时使用无参构造
            return proberCls.newInstance();
        }
    }

    public synchronized void register(VideoSource source, Class<? extends UrlProber> prober, Class<? extends PageLoadHook> parser) {
        // Registering a source again replaces its prober, but a null parser leaves any earlier
        // parser mapping for that source in place.
        probers.put(source.ordinal(), prober);
        if (parser != null) {
            parsers.put(source.ordinal(), parser);
        }
    }
}
