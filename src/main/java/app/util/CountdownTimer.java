/*
 * Runs a one-second countdown that reports each step to a Callback on the thread whose Looper the
 * Handler was built on. The Timer thread fires each TickTask, which only posts a Runnable to that
 * Handler. The Runnable checks running, schedules the next TickTask and then calls the callback,
 * so callbacks never run on the timer thread. start sets the mode and count, and cancel clears
 * running and stops the timer.
 */
package app.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer extends Timer
{
    public interface Callback {
        void onInterval(int target);
        void onTick(int target, int remaining);
    }

    private Callback callback;
    private int target;
    private int interval = 0;
    private int remaining = 0;
    // 0: interval ごとに onInterval を繰り返す、1: 1秒ごとにカウントダウンする
    private int state = -1;
    private Handler handler = new Handler();
    private boolean running = false;

    public CountdownTimer(Callback cb, int target)
    {
        this.callback = cb;
        this.target = target;
    }

    private void dispatchTick(Callback callback, int target, int remaining) {
        callback.onTick(target, remaining);
    }

    private void dispatchInterval(Callback callback, int target) {
        callback.onInterval(target);
    }

    public void start(int seconds)
    {
        running = true;
        state = 1;
        remaining = seconds;
        schedule (new TickTask(), 0);
    }

    @Override
    public void cancel()
    {
        // A tick already posted to the handler then does nothing.
        running = false;
        super.cancel();
    }

    Runnable tickRunnable;
    class TickTask extends TimerTask
    {
        @Override
        public void run()
        {
            tickRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!running) {return;}

                    switch (state) {
                        case 0:
                            schedule (new TickTask(), interval);
                            dispatchInterval(callback, target);
                            break;
                        case 1:
                            if (remaining != 0) {
                                // For start(3), onTick receives remaining values 3, 2, 1 and 0
                                // about a second apart, and at 0 no further task is scheduled.
                                schedule (new TickTask(), 1000);
                            }
                            dispatchTick(callback, target, remaining);
                            remaining--;
                            break;
                    }
                }
            };
            handler.post(tickRunnable);
        }
    }
}
