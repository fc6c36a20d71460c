/*
 * Counts calls toward a random target and reports when the count exactly reaches it.
 */
package com.draviria.animaltown.util;

import java.util.Random;

public class MaxRangeProbabilityModel {

    protected Random random = new Random(System.currentTimeMillis());
    protected int minIndex;
    protected int maxIndex;
    protected int currentIndex;
    protected int targetIndex;

    public MaxRangeProbabilityModel(int minIndex, int maxIndex){
        this.maxIndex = maxIndex;
        this.minIndex = minIndex;
        reset();
    }

    public void reset(){
        this.currentIndex = 0;
        // The target is uniform over minIndex to maxIndex inclusive. For example, 3 and 5 give
        // nextInt(3), which is 0 to 2, so the target is 3 to 5.
        this.targetIndex = minIndex + random.nextInt(maxIndex-minIndex+ 1);
    }

    public void increment(){
        currentIndex++;
    }

    public boolean canExecute(){
        // This is true only at the exact target. Further increments make it false again until
        // reset is called.
        return currentIndex==targetIndex;
    }

}
