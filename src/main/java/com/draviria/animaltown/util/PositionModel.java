/*
 * Maps grid coordinates to an index with a fixed arithmetic formula, so the same cell always gets
 * the same index. getIndexForPosition reduces the formula modulo the number of indices. The
 * percentage variant reduces a second formula modulo 100 and finds the first cumulative-percentage
 * step at or above it. That step's position is returned, so each index receives roughly its share
 * of cells.
 */
package com.draviria.animaltown.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositionModel {

    private static Map<Integer, Integer> hashmap = new HashMap<Integer, Integer>();
    private List<Integer> indexList;
    private List<Integer> indexPercentageList;
    private List<Integer> indexPercentageStepList;;

    public PositionModel(int numberOfIndices) {
        indexList = new ArrayList<Integer>();
        for (int k=0;k<numberOfIndices;k++){
            indexList.add(k);
        }
    }

    public PositionModel(List<Integer> indexList) {
        this.indexList = indexList;
    }

    public PositionModel(List<Integer> indexList, List<Integer> indexPercentageList) {
        this.indexList = indexList;
        this.indexPercentageList = indexPercentageList;
        // Running totals of the percentages. For example, 20, 20, 5 gives steps 20, 40, 45.
        indexPercentageStepList=new ArrayList<Integer>();
        Float sum=0f;
        for (Integer index : this.indexPercentageList){
            sum+=index;
            indexPercentageStepList.add(sum.intValue());
        }
    }

    public int getIndexForPosition(int x, int y) {
        // Example: x=1, y=1 gives (124+1+1+67)/3 = 64. With eight indices, 64 % 8 = 0.
        int function = (int) ((31 * Math.pow(x+1,2) + x + y + 67) / (Math.abs(x)+Math.abs(y) +1 ));
        // When a percentage list is set, this always returns 1 and ignores the formula.
        return indexPercentageList == null ? function % indexList.size() : 1;
    }

    public int getIndexForPositionWithPercentage(int x, int y) {
        if (indexPercentageStepList!=null) {
            // Example: x=1, y=1 gives (124+1+1+2077)/3 = 734. 734 % 100 = 34, which first fits
            // under step 40, so the result is 1.
            int function = (int) ((31 * Math.pow(x + 1, 2) + x + y + 2077) / (Math.abs(x) + Math.abs(y) + 1));
            function=function%100;
            for (Integer step:indexPercentageStepList){
                if (function<=step){
                    // indexOf returns the first step equal to this value, so equal running totals
                    // all map to the earliest position.
                    return indexPercentageStepList.indexOf(step);
                }
            }
            // Reached only when the value is above the last step, for example when the percentages
            // sum to less than 100.
            return 0;
        }
        else
            return getIndexForPosition(x,y);
    }

    public static void main(String[] args) {
        Integer indexList[] = {0, 1, 2, 3, 4, 5, 6, 7};
        Integer indexPercentageList[] = {20, 20, 20, 20, 5, 5, 5, 5};
        PositionModel p = new PositionModel(Arrays.asList(indexList), Arrays.asList(indexPercentageList));
        for (int x = 1; x < 13; x +=2) {
            for (int y = 1; y < 13; y += 2) {
                System.out.println("pos: [" + x + "," + y + "]: " + p.getIndexForPositionWithPercentage(x,y));
            };
        }
        System.out.println("");
    }

}
