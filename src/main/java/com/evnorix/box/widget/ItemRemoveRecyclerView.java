/*
 * A RecyclerView whose rows slide left to show a delete button. On a down in the normal state it
 * finds the touched row, takes that row's sliding layout from one of two holder types and stores
 * the button's width. Moves slide the layout within 0 to that width. On release, a Scroller
 * animation snaps the row fully open or closed, and computeScroll finishes the state change when
 * the animation ends. The row view, position and swipeState carry over between events and
 * gestures; the delete button reports onDelete, and a tap without movement reports onSwipe.
 */
package com.evnorix.box.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.evnorix.box.R;
import com.evnorix.box.adapter.DownLoadedAdapter;
import com.evnorix.box.adapter.DownloadAdapter;

public class ItemRemoveRecyclerView extends RecyclerView {
    /**
     * The previous touch point, saved only by events that reach the end of onTouchEvent.
     */
    private int lastX, lastY;
    private Scroller scroller;
    private VelocityTracker velocityTracker;

    private LinearLayout contentView;//滑动的内容
    private TextView deleteButton;//删除按钮

    /**
     * Read again from the button on each down in the normal state; it is the largest horizontal
     * scroll a row may have.
     */
    private int deleteWidth;//决定滑动多少距离
    /**
     * Goes from NORMAL to OPENING or CLOSING on release, and computeScroll turns those into OPEN
     * or NORMAL when the animation ends.
     */
    private int swipeState;//当前内部item滑动状态

    // swipeState的取值
    private static final int SWIPE_NORMAL = 0;//正常状态,删除按钮隐藏
    private static final int SWIPE_CLOSING = 1;//正在收起删除按钮
    private static final int SWIPE_OPENING = 2;//正在展开删除按钮
    private static final int SWIPE_OPEN = 3;//侧滑删除按钮全部出来
    private int position;//当前item的位置
    private ItemDeleteListener listener;//点击删除按钮
    private boolean hasMoved;//标记手指在屏幕上是否滑动过
    private boolean isDragging;//是否正拖拽
    /**
     * Set when a release starts an animation, so computeScroll updates swipeState only once, after
     * the scroller stops.
     */
    private boolean isSettling;//标记滚动状态.防止重复回调。
    private Context context;



    public ItemRemoveRecyclerView(Context context) {
        this(context, null);
    }

    public ItemRemoveRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemRemoveRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context ; 
        // A linear interpolator makes the snap animation move at constant speed.
        scroller = new Scroller(context,new LinearInterpolator());
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    public void computeScroll() {
        //处理弹性滑动
        if (scroller.computeScrollOffset()) {
            // The row's content layout is scrolled rather than the list, and invalidate makes
            // computeScroll run again on the next frame.
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }else if (isSettling){
            isSettling = false;
            if (swipeState == SWIPE_CLOSING) {
                swipeState = SWIPE_NORMAL;
            }
            if (swipeState == SWIPE_OPENING) {
                swipeState = SWIPE_OPEN;
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {

        super.onScrollStateChanged(state);
        //记录当前拖拽状态
        isDragging = state == RecyclerView.SCROLL_STATE_DRAGGING;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Returns the tracker to the system pool; onTouchEvent obtains a new one when the field is
        // null.
        velocityTracker.recycle();
        velocityTracker = null; // a list attached again takes a new one at its next touch
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //正常状态下找到按下的item并分发touch事件，展开状态下收起删除按钮
                if (swipeState == SWIPE_NORMAL) {
                    // If no row is under the finger, false is returned without passing the down to
                    // RecyclerView.
                    View itemView = findChildViewUnder(x, y);
                    if (itemView == null) {
                        return false;
                    }
                    ViewHolder holder = getChildViewHolder(itemView);
                    if (holder == null) {
                        return false;
                    }
                    // Only these two holder types supply a sliding layout; for any other type,
                    // contentView keeps the value from an earlier touch.
                    if (holder instanceof DownloadAdapter.DownloadViewHolder){
                        contentView = ((DownloadAdapter.DownloadViewHolder)holder).itemLayout;
                    }else if (holder instanceof DownLoadedAdapter.DownHolder){
                        contentView = ((DownLoadedAdapter.DownHolder)holder).layout;
                    }

                    // The click listener reads this field when the button is clicked, so it
                    // reports the row touched most recently in the normal state.
                    position = holder.getAdapterPosition();
                    deleteButton = (TextView) contentView.findViewById(R.id.item_delete);
                    deleteWidth = deleteButton.getWidth();
                    // The listener is replaced on every such down; a click resets the row at once,
                    // without animation.
                    deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDelete(position);
                            contentView.scrollTo(0, 0);
                            swipeState = SWIPE_NORMAL;
                        }
                    });
                    break;
                }else if (swipeState == SWIPE_OPEN){
                    // A down while a row is open animates it back by the full button width over
                    // 200 ms (scrollX 120 with width 120 ends at 0). The state becomes NORMAL at
                    // once, and the event is not passed on.
                    scroller.startScroll(contentView.getScrollX(), 0, -deleteWidth, 0, 200);
                    invalidate();
                    swipeState = SWIPE_NORMAL;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // dx is positive when the finger moves left, which scrolls the content left and
                // uncovers the button at the right.
                int dx = lastX - x;
                int dy = lastY - y;
                if (contentView != null) {
                    int currentX = contentView.getScrollX();
                    // Only mostly horizontal moves slide the row. With width 120, scrollX 100 and
                    // dx 30, the sum 130 clamps to 120 and the method returns early, so
                    // RecyclerView does not receive that move.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        hasMoved = true;
                        if (currentX + dx <= 0) {
                            contentView.scrollTo(0, 0);
                            return true;
                        }else if (currentX + dx >= deleteWidth){
                            contentView.scrollTo(deleteWidth, 0);
                            return true;
                        }
                        contentView.scrollBy(dx, 0);
                    }
                }else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release with no horizontal slide and no list drag counts as a tap on the row.
                if (!hasMoved && !isDragging) {
                    if (listener != null) {
                        listener.onSwipe(contentView, position);
                    }
                }
                hasMoved = false;
                if (contentView != null) {
                    int scrollX = 0;
                    int newScrollX = 0;
                    // The velocity is computed in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = velocityTracker.getXVelocity();
                    float yVelocity = velocityTracker.getYVelocity();
                    scrollX = contentView.getScrollX();
                    // A horizontal fling faster than 100 px/s opens the row when it goes left and
                    // closes it when it goes right. Otherwise the row snaps by position: with
                    // width 120, a scrollX of 70 is at least 60, so it opens by scrolling 50 more.
                    if (Math.abs(xVelocity) > 100 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                        if (xVelocity <=  -100) {
                            swipeState = SWIPE_OPENING;
                            newScrollX = (deleteWidth - scrollX);
                        }else if (xVelocity >  100) {
                            swipeState = SWIPE_CLOSING;
                            newScrollX = (-scrollX);

                        }
                    }else {
                        if (scrollX  >= deleteWidth / 2) {
                            swipeState = SWIPE_OPENING;
                            newScrollX = (deleteWidth - scrollX);
                        }else if (scrollX <  deleteWidth / 2){
                            swipeState = SWIPE_CLOSING;
                            newScrollX = (-scrollX);

                        }
                    }
                    //滑动
                    scroller.startScroll(scrollX, 0, newScrollX, 0, 200);
                    // Marks that computeScroll should finish the state change once this animation
                    // ends.
                    isSettling = true;
                    invalidate();
                    // Cleared so that the next gesture's velocity does not include this one's
                    // movement.
                    velocityTracker.clear();
                }else{
                    return false;
                }
                break;
        }
        lastX = x;
        lastY = y;
        // Events that get here also reach RecyclerView, so vertical list scrolling still works.
        return super.onTouchEvent(event);
    }

    public void setOnItemClickListener(ItemDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * onDelete comes from the delete button with the stored row position; onSwipe comes from a
     * tap, with the row's sliding layout and position.
     */
    public interface ItemDeleteListener{
        void onDelete(int position);
        void onSwipe(View view, int position);
    }
}
