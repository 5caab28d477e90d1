package com.fenrario.pic.image.edit.lib;

/**
 * Runs the given runnable, except that every time the call count reaches the limit the limit
 * runnable (if provided) is run instead and the count starts over.
 */
public class ThrottledRunner {

    /**
     * With the default of 5, calls 1 to 4 run the runnable, call 5 runs onLimit instead, and
     * counting then starts again.
     */
    private int limit = 5;
    private Runnable onLimit;
    /**
     * When true, every call runs the runnable and the count is left unchanged.
     */
    private boolean bypass;
    private int count = 0;

    public ThrottledRunner(){}

    public ThrottledRunner(Runnable limitRunnable){
        this.onLimit = limitRunnable;
    }

    public void setLimit(int limit){
        this.limit = limit;
    }

    public void reset() {
        this.count = 0;
    }

    public void runWithLimit(Runnable runnable){
        if(bypass){
            runnable.run();
        }
        else {
            count++;
            // This is an exact match, so a count already past the limit, for example from
            // setCount, keeps running the runnable.
            if (count == limit) {
                if (onLimit != null) {
                    onLimit.run();
                }
                reset();
            } else {
                runnable.run();
            }
        }
    }

    public void setCount(int countSoFar) {
        this.count = countSoFar;
    }
}
