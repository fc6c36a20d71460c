package com.draviria.acore.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.draviria.acore.assets.TiledAsset;

/**
 * Ellipse shape for box2d
 * 
 */
public class EllipseShape extends PolygonShape
{

    /**
     * Semi-axes of the ellipse
     */
    private float height;
    private float width;

    /**
     * Gets the point on the ellipse for an angle in degrees, offset into the bounding box
     */
    private Vector2 getCoordinate(double angle)
    {
        // Points with angles strictly between 90 and 270 degrees lie left of the centre, where tan
        // alone would give the wrong sign, so both coordinates are negated.
        int multiplier = 1;

        if (angle > 90 && angle < 270)
        {
            multiplier = -1;
        }

        Vector2 coord = new Vector2();
        double tanAngle = Math.tan(angle * ((float) Math.PI / 180.0f));
        // Polar form of the ellipse: r = ab / sqrt(b^2 + a^2 tan^2). At 90 or 270 degrees tan is
        // very large and x tends to zero.
        double tmp = Math.sqrt(height * height + width * width * tanAngle * tanAngle);

        double xCord = multiplier * width * height / tmp;
        double yCord = multiplier * width * height * tanAngle / tmp;

        // The centre is at (width, height), so the points are shifted into the bounding box that
        // starts at the origin.
        coord.x = (float) xCord + width;
        coord.y = (float) yCord + height;

        return coord;
    }

    /**
     * Creates an ellipse shape spanning the given number of tiles in width and height.
     */
    public EllipseShape(float tiles)
    {
        height = TiledAsset.getTileHeight() * tiles / 2;
        width = TiledAsset.getTileWidth() * tiles / 2;

        // Angle of the bounding box diagonal. For a square box width equals height, so this is 45
        // degrees.
        double angle = (180.0f / (float) Math.PI) * Math.atan(height / width);

        // topRight
        Vector2 topRight = new Vector2(TiledAsset.getTileWidth() * tiles / 2, height * 2);

        // The eight vertices alternate between edge midpoints and points on the ellipse at the
        // diagonal angles, in counter-clockwise order, as box2d polygons require.
        Vector2 topRightTopLeft = getCoordinate(180 - angle);

        // topLeft
        Vector2 topLeft = new Vector2(0, TiledAsset.getTileHeight() * tiles / 2);

        Vector2 topLeftBottomLeft = getCoordinate(180 + angle);

        // bottomLeft
        Vector2 bottomLeft = new Vector2(topLeft.x + TiledAsset.getTileWidth() * tiles / 2, 0);

        Vector2 bottomLeftBottomRight = getCoordinate(360 - angle);

        // bottomRight
        Vector2 bottomRight = new Vector2(topRight.x + TiledAsset.getTileWidth() * tiles / 2, topRight.y - TiledAsset.getTileHeight() * tiles / 2);

        Vector2 bottomRightTopRight = getCoordinate(angle);

        // matching coords
        set(new Vector2[] {
                topRight, topRightTopLeft,
                topLeft, topLeftBottomLeft,
                bottomLeft, bottomLeftBottomRight,
                bottomRight, bottomRightTopRight
        });
    }

    /**
     * Checks if coordinates in ellipse bounding box are within ellipse
     * 
     * @param center coordinates of center of ellipse
     */
    public boolean isWithin(Vector2 center, float x, float y)
    {
        // Standard ellipse test against the semi-axes. A point on the boundary counts as inside. A
        // zero width or height divides by zero.
        return ((x - center.x) * (x - center.x) / (width * width) + (y - center.y) * (y - center.y) / (height * height)) <= 1;
    }
}
