/*
 * Fits a parabola y = ax² + bx + c that opens along the y axis through two given points. p3 is
 * used as the vertex, and p1 is mirrored across the vertical line through p3 to get a third point.
 * The constructor solves the 3x3 system for a, b and c, which getParams returns. getMinXForY and
 * getMaxXForY invert the curve to give the left and right x for a height y.
 */
package com.draviria.animaltown;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;

/*
 * it models something like this.
 * 
 *                    p3
 *                  /   \
 *                p1     p2
 */

public class SymmetricParabolaAlongY {
    private float[] params = new float[3];

    public SymmetricParabolaAlongY(Vector2 p1, Vector2 p3) {
        Vector2 p2 = new Vector2(0f, 0f);
        // Mirrors p1 about x = p3.x. For example, p1 (0,0) and p3 (2,4) give p2 (4,0).
        p2.x = (2.0f * p3.x) - p1.x;
        p2.y = p1.y;
        findTheParameters(p1, p3, p2);
    }

    private void findTheParameters(Vector2 p1, Vector2 p3, Vector2 p2) {
        // Matrix3 stores values in column-major order, so each group of three entries is one
        // column holding (x², x, 1) for a point. The system being solved is then the row vector [a
        // b c] times X equals [y1 y3 y2].
        Matrix3 inputXValues = new Matrix3();
        inputXValues.val[0] = p1.x * p1.x;
        inputXValues.val[1] = p1.x;
        inputXValues.val[2] = 1;

        inputXValues.val[3] = p3.x * p3.x;
        inputXValues.val[4] = p3.x;
        inputXValues.val[5] = 1;

        inputXValues.val[6] = p2.x * p2.x;
        inputXValues.val[7] = p2.x;
        inputXValues.val[8] = 1;

        // Only the first row is filled, with the three y values, so the product with X inverse
        // gives [a b c] in that row.
        Matrix3 inputYValues = new Matrix3();
        inputYValues.val[0] = p1.y;
        inputYValues.val[1] = 0;
        inputYValues.val[2] = 0;

        inputYValues.val[3] = p3.y;
        inputYValues.val[4] = 0;
        inputYValues.val[5] = 0;

        inputYValues.val[6] = p2.y;
        inputYValues.val[7] = 0;
        inputYValues.val[8] = 0;

        try {
            inputXValues = inputXValues.inv();
        } catch (GdxRuntimeException exception) {
            exception.printStackTrace();
        }

        // mul overwrites inputYValues in place. Entries 0, 3 and 6 are row 0 across the three
        // columns. For the example points, this gives a = -1, b = 4 and c = 0.
        Matrix3 matrixToBeFilled = inputYValues.mul(inputXValues);
        params[0] = matrixToBeFilled.val[0];
        params[1] = matrixToBeFilled.val[3];
        params[2] = matrixToBeFilled.val[6];
    }

    public float[] getParams() {
        return params;
    }

    /**
     * Solves ax² + bx + (c - y) = 0 with the quadratic formula. For y = -x² + 4x at y = 3, the
     * square root is 2 and the roots are 3 and 1, so this returns 1. A y past the vertex makes
     * Math.sqrt return NaN. When a is 0, the linear form x = (y - c) / b is used instead.
     */
    public float getMinXForY(float y) {
        float val;
        if (params[0] != 0) {
            double sqrRoot = Math.sqrt(params[1] * params[1] - 4 * params[0] * (params[2] - y));
            float x1 = (float) (-params[1] - sqrRoot) / (2 * params[0]);
            float x2 = (float) (-params[1] + sqrRoot) / (2 * params[0]);
            val = (x1 <= x2) ? x1 : x2;
        } else {
            val = (y - params[2]) / params[1];
        }
        return val;
    }

    /**
     * Same roots as getMinXForY, but this returns the larger one, which is 3 in that example.
     */
    public float getMaxXForY(float y) {
        float val;
        if (params[0] != 0) {
            double sqrRoot = Math.sqrt(params[1] * params[1] - 4 * params[0] * (params[2] - y));
            float x1 = (float) (-params[1] - sqrRoot) / (2 * params[0]);
            float x2 = (float) (-params[1] + sqrRoot) / (2 * params[0]);
            val = (x1 > x2) ? x1 : x2;
        } else {
            val = (y - params[2]) / params[1];
        }
        return val;
    }
}
