/*
 * Stand-in for Flutter's FlutterView: the view a page shows the running engine in. The engine
 * draws into one attached view at a time; nothing is drawn here.
 */
package io.flutter.view;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlutterView extends View {

    private final FlutterNativeView nativeView;

    private final List<FirstFrameListener> firstFrameListeners = new ArrayList<>();

    public FlutterView(Context context, FlutterNativeView nativeView) {
        super(context);
        this.nativeView = nativeView;
        nativeView.attach(this);
    }

    public FlutterNativeView getFlutterNativeView() {
        return nativeView;
    }

    /** Makes this the view that the engine draws into. */
    public void attach() {
        nativeView.attach(this);
    }

    public void detach() {
        nativeView.detach(this);
    }

    public boolean isAttached() {
        return nativeView.isAttached(this);
    }

    /**
     * Flutter's destroy also destroys the engine; here the engine stops only once no view remains.
     */
    public void destroy() {
        nativeView.destroy(this);
    }

    public void addFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    public void removeFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.remove(listener);
    }

    void onFirstFrame() {
        for (FirstFrameListener listener : new ArrayList<>(firstFrameListeners)) {
            listener.onFirstFrame();
        }
    }

    public interface FirstFrameListener {
        void onFirstFrame();
    }
}
