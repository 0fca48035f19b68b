/*
 * Keeps a record of the sequence of reported activities in the call stack of a dedicated daemon
 * thread. Callers report an activity code through logActivity, which posts a task to a private
 * HandlerThread. That task spins until the monitor thread is parked on the shared lock, stores the
 * code and wakes the monitor. The monitor (run, monitorLoop) then descends one level through the
 * resumeMonitor method matching the code and parks again, so its stack grows by two frames per
 * handled activity. The chain unwinds back to run when enabled is false, the type-1 count passes
 * maxActivityCount, the code matches no case, or the stack overflows.
 */
package org.bradarex.apprtc;

import android.os.Handler;
import android.os.HandlerThread;

public class AnrTracker extends Thread {

    /**
     * Limit on type-1 activities per stack chain; once the count exceeds it the monitor unwinds to
     * run. The value -1 turns the limit off, so the chain grows until disable, an unknown code or
     * a stack overflow ends it.
     */
    public static int maxActivityCount = 5;
    /**
     * Checked by each posted handoff and by the monitor after every wakeup. Once it is false,
     * logActivity drops new reports without notifying, so run exits only the next time the monitor
     * wakes for some other reason.
     */
    public static boolean enabled = true;

    /**
     * Created on the first getInstance call; its own thread is the monitor.
     */
    private static AnrTracker instance;

    /**
     * Runs logActivity's handoffs on its own HandlerThread, one at a time in post order, so a
     * spinning handoff holds back later reports instead of blocking the caller.
     */
    private final Handler handler;
    /**
     * Number of type-1 activities in the current chain. It is written on the handler thread before
     * the notify and read or reset by the monitor after it reacquires the lock, so the lock's
     * release and acquire carry the value between the threads.
     */
    private int activityCount = 0;
    private final Object lock = new Object();
    /**
     * True from the moment the monitor, holding the lock, is about to wait until a handoff claims
     * it; volatile because the handler thread polls it outside the lock.
     */
    private volatile boolean waiting = false;
    /**
     * Code of the last handed-over activity; the monitor reads it after waking to choose which
     * resumeMonitor method to descend through.
     */
    private int activityType;

    /**
     * Starts the handler thread here so the Handler has a looper before any activity can be
     * posted; the monitor thread itself is started by getInstance.
     */
    private AnrTracker() {
        super("AnrTracker");
        HandlerThread handlerThread = new HandlerThread("AnrTrackerHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Creates and starts the monitor on the first call and returns the same instance afterwards.
     * setDaemon has to come before start, since Thread rejects it on a started thread, and a
     * daemon monitor parked in wait does not keep the process alive.
     */
    public static AnrTracker getInstance() {
        if (instance == null) {
            instance = new AnrTracker();
            instance.setDaemon(true);
            instance.start();
        }
        return instance;
    }

    /**
     * Returns at once; the posted task does the handoff. For example, logActivity(1) then
     * logActivity(7) hand over 1, let the monitor descend through resumeMonitor1 and park again,
     * and only then hand over 7, because the second task waits on the handler thread behind the
     * first.
     */
    public void logActivity(int type) {
        handler.post(() -> {
            if (!enabled) {
                return;
            }
            // Spins in 100 ms steps until the monitor has set waiting inside the lock, so no code
            // is stored while the monitor is still acting on the previous one.
            while (!waiting) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt of the handler thread drops this activity without counting it
                    // or waking the monitor.
                    return;
                }
            }
            // The count rises once the monitor is parked, before the handoff, so when the monitor
            // checks the limit it includes this activity and no later one.
            if (type == 1) {
                activityCount++;
            }
            // Clearing waiting before the notify makes the next queued handoff spin until the
            // monitor has acted on this one and parked again.
            waiting = false;
            activityType = type;
            try {
                // Taking the lock blocks until the monitor's wait releases it, so the notify
                // cannot arrive before the monitor is waiting, and releasing the lock publishes
                // activityCount and activityType to the monitor.
                synchronized (lock) {
                    lock.notifyAll();
                }
            } catch (IllegalMonitorStateException e) {
                return;
            }
        });
    }

    /**
     * Each monitorLoop call returns only after its whole recursive chain has unwound; the loop
     * then starts a fresh chain from this frame while enabled stays true.
     */
    @Override
    public void run() {
        while (enabled) {
            monitorLoop();
        }
    }

    /**
     * Parks until a handoff wakes it, then either unwinds or recurses one level deeper through the
     * wrapper for the handed-over code. Every case ends in return, so when any deeper call
     * returns, this frame returns too and its callers follow in turn, back to run.
     */
    private void monitorLoop() {
        // A StackOverflowError from deeper recursion is caught here or in a resumeMonitor wrapper.
        // The catching frame returns normally, so the chain unwinds without the error reaching run
        // and without resetting activityCount.
        try {
            try {
                synchronized (lock) {
                    // Marks the monitor as ready for the next handoff; it is set inside the same
                    // lock the handoff takes, and the wait below releases that lock.
                    waiting = true;
                    // Not in a loop: any return from wait, including an interrupt caught below,
                    // goes straight to the checks with whatever activityType was last stored.
                    lock.wait();
                }
            } catch (InterruptedException e) {
            }
            // With the default limit of 5 and only type-1 reports from a fresh start, the count
            // goes from 1 to 5 across five descents. The sixth report makes it 6, which exceeds 5,
            // so that report is not dispatched and the chain unwinds.
            if (!enabled || (maxActivityCount != -1 && activityCount > maxActivityCount)) {
                // Restarting at 1 rather than 0 counts the report that caused the reset, so after
                // the first chain each later chain descends through four type-1 activities before
                // the next reset.
                activityCount = 1;
                return;
            }
            // Each activity type recurses through its own method, so the thread's stack traces the sequence of activities.
            switch (activityType) {
                // Codes 1 to 106 each map to their own wrapper. Any other code matches no case, so
                // the method returns and the chain unwinds as on a reset, leaving activityCount
                // unchanged.
                case 1: resumeMonitor1(); return;
                case 2: resumeMonitor2(); return;
                case 3: resumeMonitor3(); return;
                case 4: resumeMonitor4(); return;
                case 5: resumeMonitor5(); return;
                case 6: resumeMonitor6(); return;
                case 7: resumeMonitor7(); return;
                case 8: resumeMonitor8(); return;
                case 9: resumeMonitor9(); return;
                case 10: resumeMonitor10(); return;
                case 11: resumeMonitor11(); return;
                case 12: resumeMonitor12(); return;
                case 13: resumeMonitor13(); return;
                case 14: resumeMonitor14(); return;
                case 15: resumeMonitor15(); return;
                case 16: resumeMonitor16(); return;
                case 17: resumeMonitor17(); return;
                case 18: resumeMonitor18(); return;
                case 19: resumeMonitor19(); return;
                case 20: resumeMonitor20(); return;
                case 21: resumeMonitor21(); return;
                case 22: resumeMonitor22(); return;
                case 23: resumeMonitor23(); return;
                case 24: resumeMonitor24(); return;
                case 25: resumeMonitor25(); return;
                case 26: resumeMonitor26(); return;
                case 27: resumeMonitor27(); return;
                case 28: resumeMonitor28(); return;
                case 29: resumeMonitor29(); return;
                case 30: resumeMonitor30(); return;
                case 31: resumeMonitor31(); return;
                case 32: resumeMonitor32(); return;
                case 33: resumeMonitor33(); return;
                case 34: resumeMonitor34(); return;
                case 35: resumeMonitor35(); return;
                case 36: resumeMonitor36(); return;
                case 37: resumeMonitor37(); return;
                case 38: resumeMonitor38(); return;
                case 39: resumeMonitor39(); return;
                case 40: resumeMonitor40(); return;
                case 41: resumeMonitor41(); return;
                case 42: resumeMonitor42(); return;
                case 43: resumeMonitor43(); return;
                case 44: resumeMonitor44(); return;
                case 45: resumeMonitor45(); return;
                case 46: resumeMonitor46(); return;
                case 47: resumeMonitor47(); return;
                case 48: resumeMonitor48(); return;
                case 49: resumeMonitor49(); return;
                case 50: resumeMonitor50(); return;
                case 51: resumeMonitor51(); return;
                case 52: resumeMonitor52(); return;
                case 53: resumeMonitor53(); return;
                case 54: resumeMonitor54(); return;
                case 55: resumeMonitor55(); return;
                case 56: resumeMonitor56(); return;
                case 57: resumeMonitor57(); return;
                case 58: resumeMonitor58(); return;
                case 59: resumeMonitor59(); return;
                case 60: resumeMonitor60(); return;
                case 61: resumeMonitor61(); return;
                case 62: resumeMonitor62(); return;
                case 63: resumeMonitor63(); return;
                case 64: resumeMonitor64(); return;
                case 65: resumeMonitor65(); return;
                case 66: resumeMonitor66(); return;
                case 67: resumeMonitor67(); return;
                case 68: resumeMonitor68(); return;
                case 69: resumeMonitor69(); return;
                case 70: resumeMonitor70(); return;
                case 71: resumeMonitor71(); return;
                case 72: resumeMonitor72(); return;
                case 73: resumeMonitor73(); return;
                case 74: resumeMonitor74(); return;
                case 75: resumeMonitor75(); return;
                case 76: resumeMonitor76(); return;
                case 77: resumeMonitor77(); return;
                case 78: resumeMonitor78(); return;
                case 79: resumeMonitor79(); return;
                case 80: resumeMonitor80(); return;
                case 81: resumeMonitor81(); return;
                case 82: resumeMonitor82(); return;
                case 83: resumeMonitor83(); return;
                case 84: resumeMonitor84(); return;
                case 85: resumeMonitor85(); return;
                case 86: resumeMonitor86(); return;
                case 87: resumeMonitor87(); return;
                case 88: resumeMonitor88(); return;
                case 89: resumeMonitor89(); return;
                case 90: resumeMonitor90(); return;
                case 91: resumeMonitor91(); return;
                case 92: resumeMonitor92(); return;
                case 93: resumeMonitor93(); return;
                case 94: resumeMonitor94(); return;
                case 95: resumeMonitor95(); return;
                case 96: resumeMonitor96(); return;
                case 97: resumeMonitor97(); return;
                case 98: resumeMonitor98(); return;
                case 99: resumeMonitor99(); return;
                case 100: resumeMonitor100(); return;
                case 101: resumeMonitor101(); return;
                case 102: resumeMonitor102(); return;
                case 103: resumeMonitor103(); return;
                case 104: resumeMonitor104(); return;
                case 105: resumeMonitor105(); return;
                case 106: resumeMonitor106(); return;
            }
        } catch (StackOverflowError e) {}
    }

    /**
     * Adds a frame for activity 1 before recursing; the catch turns an overflow in deeper frames
     * into a normal return. Every resumeMonitor method has this same body, and only type 1 also
     * advances activityCount, which happens in logActivity.
     */
    private void resumeMonitor1() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    /**
     * Types 2 and above leave the count untouched, so a run made only of those codes never trips
     * maxActivityCount.
     */
    private void resumeMonitor2() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor3() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor4() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor5() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor6() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor7() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor8() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor9() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor10() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor11() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor12() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor13() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor14() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor15() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor16() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor17() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor18() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor19() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor20() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor21() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor22() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor23() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor24() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor25() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor26() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor27() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor28() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor29() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor30() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor31() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor32() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor33() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor34() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor35() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor36() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor37() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor38() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor39() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor40() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor41() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor42() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor43() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor44() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor45() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor46() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor47() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor48() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor49() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor50() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor51() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor52() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor53() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor54() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor55() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor56() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor57() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor58() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor59() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor60() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor61() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor62() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor63() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor64() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor65() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor66() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor67() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor68() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor69() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor70() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor71() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor72() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor73() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor74() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor75() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor76() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor77() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor78() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor79() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor80() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor81() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor82() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor83() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor84() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor85() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor86() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor87() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor88() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor89() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor90() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor91() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor92() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor93() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor94() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor95() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor96() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor97() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor98() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor99() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor100() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor101() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor102() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor103() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor104() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    private void resumeMonitor105() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }

    /**
     * Highest code with its own wrapper. A new code needs both a method like this and a matching
     * case in monitorLoop; without them that code unwinds the chain.
     */
    private void resumeMonitor106() {
        try {
            monitorLoop();
        } catch (StackOverflowError e) {}
    }
}
