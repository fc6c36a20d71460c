/*
 * Picks a random index, or the item stored at that index, from a list of weights. The weights are
 * laid end to end along the range from 0 to maxIndex. A uniform draw over that range falls into
 * one segment, and that segment's position is the result. With normalize set, maxIndex is the sum
 * of the weights. Otherwise it is fixed at 100, so the weights are read as percentages.
 */
package com.draviria.animaltown.util;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import java.util.Random;

public class DistributedProbabilityModel<T> {

    protected static Random random = new Random(System.currentTimeMillis());
    private static final float DEFAULT_MAX_INDEX = 100f;
    private float maxIndex;
    private boolean isNormalized = false;
    private FloatArray probabilityDist;
    private Array<T> itemArray = new Array<T>();


    public DistributedProbabilityModel(FloatArray probabilityDist, boolean normalize){
        // The FloatArray is kept by reference, so addProbability also grows the caller's array.
        this.probabilityDist = probabilityDist;
        this.isNormalized = normalize;
        if(normalize){
            this.maxIndex = 0;
            for(int i=0;i<probabilityDist.size ;i++){
                maxIndex +=  probabilityDist.get(i);
            }
        }else{
            this.maxIndex = DEFAULT_MAX_INDEX;
        }
    }

    public void addProbability(float probability){
        this.probabilityDist.add(probability);
        if(this.isNormalized){
            this.maxIndex += probability;
        }
    }
    public void addProbability(float probability, T item){
        this.addProbability(probability);
        // getNextItem uses the same position for both arrays, so items must line up one for one
        // with the weights.
        this.itemArray.add(item);
    }

    public int getNextIndex(){
        int listPosition = 0;
        float startIndex = 0;
        // Example: weights 30, 50, 20 with maxIndex 100 and a draw of 0.45 give 45. That lands in
        // [30,80), so the result is 1.
        float selectedIndex = random.nextFloat()*maxIndex;
        for(int i=0;i<probabilityDist.size ;i++){
            float endIndex =  startIndex + probabilityDist.get(i);
            if(selectedIndex>=startIndex && selectedIndex<endIndex){
                return listPosition;
            }
            startIndex=endIndex;
            listPosition++;
        }
        // This is reached only when the draw lands at or beyond the sum of the weights, which can
        // happen without normalization when the weights total less than 100.
        listPosition = -1;
        return listPosition;


    }

    public T getNextItem(){
        int index = getNextIndex();
        return index < 0 ? null : itemArray.get(index);
    }
}
