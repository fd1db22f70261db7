/*
 * Process-wide singleton that times a current record and a queued next one. Each TimerRecord holds
 * only a weak reference to its TimerCallback. scheduleTimeout posts a delayed message on a
 * main-looper Handler, and when it fires the record gets onDismiss(2) if it is still current or
 * next. pause drops the current record's pending message, resume schedules a new full delay, and
 * showNext promotes next to current and calls onShow. Callbacks are matched by reference, and lock
 * guards current and next in the methods that take it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class MessageTimer {
    private static MessageTimer instance;
    public final Object lock = new Object();
    public MessageTimer.TimerRecord current;
    public MessageTimer.TimerRecord next;
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            boolean res = false;
            switch (msg.what) {
                case 0:
                    MessageTimer.TimerRecord record = (MessageTimer.TimerRecord) msg.obj;
                    synchronized (MessageTimer.this.lock) {
                        // A late message for a record that has since been replaced does nothing.
                        if (MessageTimer.this.current == record || MessageTimer.this.next == record) {
                            MessageTimer.this.dismissRecord(record, 2);
                        }
                    }
                    res = true;
                    break;
            }
            return res;
        }
    });

    public static MessageTimer getInstance(){
        if (instance == null){
            instance = new MessageTimer();
        }
        return instance;
    }

    private MessageTimer(){
    }

    public final void pause(MessageTimer.TimerCallback callback) {
        synchronized(this.lock) {
            // Only the current record can be paused, and a second pause is ignored.
            if (!this.isCurrent(callback) || this.current.paused) {
                return;
            }

            this.current.paused = true;
            this.handler.removeCallbacksAndMessages(this.current);
        }

    }

    public final void resume(MessageTimer.TimerCallback callback) {
        synchronized(this.lock) {
            if (!this.isCurrent(callback) || !this.current.paused) {
                return;
            }

            this.current.paused = false;
            // The delay restarts at its full length, not at the time left when paused.
            this.scheduleTimeout(this.current);
        }

    }

    public final boolean isTimerShowing(MessageTimer.TimerCallback callback) {
        synchronized(this.lock) {
            return this.isCurrent(callback);
        }
    }

    public final boolean isShowingOrNext(MessageTimer.TimerCallback callback) {
        synchronized(this.lock) {
            return this.isCurrent(callback) || this.isNext(callback);
        }
    }

    public final void showNext() {
        if (this.next != null) {
            this.current = this.next;
            this.next = null;
            // If the callback has been garbage-collected, current is cleared instead of shown.
            TimerCallback callback = (TimerCallback)this.current.callbackRef.get();
            if (callback != null) {
                callback.onShow();
            } else {
                this.current = null;
            }
        }

    }

    /**
     * If the callback is gone, returns false and leaves the messages queued. Otherwise cancels the
     * record's pending timeout before calling onDismiss.
     */
    public final boolean dismissRecord(MessageTimer.TimerRecord timerRecord, int event) {
        TimerCallback callback = (TimerCallback)timerRecord.callbackRef.get();
        if (callback != null) {
            this.handler.removeCallbacksAndMessages(timerRecord);
            callback.onDismiss(event);
            return true;
        } else {
            return false;
        }
    }

    public final boolean isCurrent(MessageTimer.TimerCallback callback) {
        return this.current != null && this.current.matches(callback);
    }

    public final boolean isNext(MessageTimer.TimerCallback callback) {
        return this.next != null && this.next.matches(callback);
    }

    public final void scheduleTimeout(MessageTimer.TimerRecord timerRecord) {
        // -2 schedules nothing. A positive duration is used as milliseconds, -1 gives 1500, and
        // zero or any other negative value gives 2750.
        if (timerRecord.duration != -2) {
            int delay;
            if (timerRecord.duration > 0) {
                delay = timerRecord.duration;
            } else if (timerRecord.duration == -1) {
                delay = 1500;
            } else {
                delay = 2750;
            }

            // Removing first keeps at most one timeout pending per record, since messages are
            // removed by their record object.
            this.handler.removeCallbacksAndMessages(timerRecord);
            Message msg = Message.obtain(this.handler, 0, timerRecord);
            this.handler.sendMessageDelayed(msg, (long)delay);
        }
    }

    public interface TimerCallback {
        void onShow();

        void onDismiss(int event);
    }

    public static final class TimerRecord {
        boolean paused;
        /**
         * The reference is weak, so a record does not keep its callback alive.
         */
        final WeakReference<MessageTimer.TimerCallback> callbackRef;
        public int duration;

        public TimerRecord(int duration, TimerCallback callback) {
            this.callbackRef = new WeakReference(callback);
            this.duration = duration;
        }

        final boolean matches(TimerCallback callback) {
            // A null callback never matches, even once the reference has been cleared.
            return callback != null && this.callbackRef.get() == callback;
        }
    }
}
