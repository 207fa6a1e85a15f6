/*
 * Turns single taps on RecyclerView children into onItemClick callbacks. It passes every event
 * through and never claims the touch stream.
 */
package jp.normelia.toolbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class UserListItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener itemClickListener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View childView, int adapterPosition);
    }

    public UserListItemClickListener(Context context, OnItemClickListener listener) {
        itemClickListener = listener;

        // シングルタップのみをクリックとして検出する.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 不要.
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        // Every intercepted event goes to the detector, which keeps its gesture state; the
        // callback fires only when the detector reports a tap.
        View childView = view.findChildViewUnder(event.getX(), event.getY());

        if (childView != null && itemClickListener != null && gestureDetector.onTouchEvent(event)) {
            // The adapter position may be RecyclerView.NO_POSITION (-1) while a layout is pending.
            itemClickListener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }

        // Returning false leaves children and scrolling to receive every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
        // 不要.
    }
}
