package com.ibm.openpages.service.query.impl;

/*
 * DebugTimer Class
 * 
 * A simple object to be used to put simple timers on chunks of code for debugging purposes.
 * The object reuses a single instance of the object.
 * 
 */
public class DebugTimer {
    private long before;
    private long after;
    private boolean timerReady;

    public DebugTimer() {
    	reset();
    }
    
    /*
     * Reset the member variables.
     */
    public void reset() {
        // -1 marks a time that has not been recorded; stop() relies on it.
        before = -1;
        after = -1;
        timerReady = false;
    }

    /*
     * Start the timer.
     */
    public long start() {
        // Uses wall clock time, so a system clock change during timing distorts the duration.
        before = System.currentTimeMillis();
        return before;
    }

    /*
     * Stop the timer.
     */
    public long stop() {
        after = System.currentTimeMillis();
        // stop() without start() leaves the timer not ready, so the getters throw and toString
        // reports it incomplete.
        if (before != -1) {
            timerReady = true;
        }
        
        return after;
    }

    /*
     * Return duration as millis.
     */
    public long getDurationInMillis() {
        if (!timerReady) {
            throw new IllegalStateException("Did not initialize the timer with start() and stop()");
        }
        
        return (after-before);
    }

    /*
     * Return duration as seconds.
     */
    public double getDurationInSeconds() {
        if (!timerReady) {
            throw new IllegalStateException("Did not initialize the timer with start() and stop()");
        }
        
        // Example: 1500 ms gives 1.5 sec.
        double duration = (double)(after-before)/(double)1000l;
        return duration;
    }

    @Override
    public String toString() {
    	String messageFormat;
    	
        if (!timerReady) {
            messageFormat = "DebugTimer has not yet completed. Start=" + before + ", Stop=" + after;
        }
        else {
            messageFormat = "operation completed in " + getDurationInSeconds() + " sec";
        }

        return messageFormat;
    }
}
