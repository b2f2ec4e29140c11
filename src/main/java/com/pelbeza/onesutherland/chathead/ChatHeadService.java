package com.pelbeza.onesutherland.chathead;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.joe.JoeActivity;

/**
 * A round head floating over other apps while the "joe" feature is on. Tapping it opens the
 * agent's chat (JoeActivity); dragging moves it. BaseActivity starts and binds it, and the head
 * is removed when the service ends. Drawing over other apps needs the overlay permission.
 */
public class ChatHeadService extends Service {

    private final IBinder binder = new LocalBinder();
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private ImageView chatHead;
    private boolean isShown = false;

    /**
     * Hands bound clients of this process the running service.
     */
    public class LocalBinder extends Binder {
        public ChatHeadService getService() {
            return ChatHeadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = 2 * size;

        chatHead = new ImageView(this);
        chatHead.setImageResource(R.drawable.chat_head);
        chatHead.setContentDescription("Joe");
        chatHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatHeadService.this, JoeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        chatHead.setOnTouchListener(new View.OnTouchListener() {
            private int startX, startY;
            private float touchX, touchY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = params.x;
                        startY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        moved = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) (event.getRawX() - touchX);
                        int dy = (int) (event.getRawY() - touchY);
                        if (Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                            moved = true;
                        }
                        params.x = startX + dx;
                        params.y = startY + dy;
                        updateHead();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A touch that did not move is a tap.
                        if (!moved) {
                            v.performClick();
                        }
                        return true;
                }
                return false;
            }
        });
        try {
            windowManager.addView(chatHead, params);
            isShown = true;
        } catch (Exception e) {
            // Without the overlay permission the head cannot be drawn.
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Collapses the head to its resting place at the screen's left edge. BaseActivity calls this
     * each time it binds, right after starting the service, so the head stays on screen.
     */
    public void minimize() {
        params.x = 0;
        updateHead();
    }

    private void updateHead() {
        try {
            if (isShown) {
                windowManager.updateViewLayout(chatHead, params);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isShown) {
            try {
                windowManager.removeView(chatHead);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.toString());
            }
            isShown = false;
        }
    }
}
