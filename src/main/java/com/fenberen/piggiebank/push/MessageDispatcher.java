/*
 * Routes pushed payloads to listeners keyed by class. dispatch queues each bean on a background
 * thread, which parses it and posts the result to the UI thread for the matching listener.
 * Listeners register under a class key with addListener, and a key must be freed with
 * removeListener before another listener can take it. Only the quick_pay type is handled, and
 * other types are queued and then discarded.
 */
package com.fenberen.piggiebank.push;

import com.valranor.android.core.objects.qrcode.PayResultBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenberen.piggiebank.activity.payment.pay.QuickPayActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.qiujuer.genius.kit.handler.Run;
import net.qiujuer.genius.kit.handler.runable.Action;

public class MessageDispatcher implements MessageCenter{

    private static MessageDispatcher instance;
    /**
     * With a single worker thread, beans are processed one at a time in the order dispatch
     * received them.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Map<Class<?>, DataSource> mListeners = new HashMap<>();

    public static MessageDispatcher getInstance() {
        // lazy singleton with double-checked locking
        if (instance == null) {
            synchronized (MessageDispatcher.class) {
                if (instance == null)
                    instance = new MessageDispatcher();
            }
        }
        return instance;
    }

    @Override
    public void dispatch(PushBean bean) {

        if (bean == null ||
                bean.getType() == null) {
            return;
        }

        mExecutor.execute(new MessageCardHandler(bean));
    }

    public void addListener(Class clazz, DataSource dataSource) {
        // The first registration wins, and a second add for the same class is silently ignored.
        if (getListener(clazz) != null)
            return;

        mListeners.put(clazz, dataSource);
    }

    public void removeListener(Class clazz) {
        if (getListener(clazz) == null)
            return;
        mListeners.remove(clazz);
    }

    @SuppressWarnings("unchecked")
    private DataSource getListener(Class clazz) {
        if (mListeners.containsKey(clazz)) {
            return mListeners.get(clazz);
        }
        return null;
    }

    private class MessageCardHandler implements Runnable {

        private final PushBean bean;

        private MessageCardHandler(PushBean bean) {
            this.bean = bean;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            String type = bean.getType();
            switch (type) {
                case PushBean.QUICK_PAY:
                    try {

                        Gson gson = new Gson();
                        // data is itself a JSON string. A null data field makes Gson return null,
                        // and that null is passed on to the listener.
                        final PayResultBean resultBean = gson.fromJson(bean.getData(), PayResultBean.class);

                        Run.onUiAsync(new Action() {
                            @Override
                            public void call() {
                                // The listener is looked up at delivery time on the UI thread, so
                                // one removed after dispatch receives nothing.
                                DataSource dataSource = getListener(QuickPayActivity.class);
                                if (dataSource != null) {
                                    dataSource.onDataLoad(resultBean);
                                }
                            }
                        });

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }
}
