/*
 * Maps a row of the achievements table and forwards unlock and progress events for it, keyed by
 * productid, to the game's Google service listener. Incremental achievements turn an in-game
 * quantity into service steps before notifying.
 */
package com.draviria.animaltown.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draviria.animaltown.Config;
import com.draviria.animaltown.KiwiGame;

@DatabaseTable(tableName = "achievements")
public class Achievement extends VerifiableDaoEnabled<Achievement, Integer>
{
    @DatabaseField(columnName = "achievement_id", id = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String description;
    @DatabaseField
    public int points;
    @DatabaseField
    public int totalQuantity;
    @DatabaseField
    public String type;
    @DatabaseField
    public String productid;
    @DatabaseField
    public int incrementalSteps;

    @Override
    public String getMD5HashString()
    {
        // An int plus a String concatenates, so id 5 and productid "ach_x" give "5ach_x".
        return id + productid;
    }

    public boolean isIncremental()
    {
        return incrementalSteps > 0;
    }

    public void notify(Object action, int delta)
    {
        KiwiGame.googleServiceListener.notify(Config.GoogleServiceTarget.ACHIEVEMENTS, action, productid, delta);
    }

    public void notifyUnlock()
    {
        notify(Config.GoogleServiceAction.UNLOCK, 0);
    }

    public void notifyIncrement(int delta)
    {
        if (isIncremental())
        {
            // Scales the in-game amount to service steps, rounding up. With 10 steps over a
            // totalQuantity of 50, a delta of 7 gives ceil(1.4) = 2. The double cast keeps the
            // fraction before ceil, and a result of 0 sends nothing.
            delta = (int) Math.ceil((double) incrementalSteps * delta / totalQuantity);
            if (delta > 0)
            {
                notify(Config.GoogleServiceAction.INCREMENT, delta);
            }
        }
    }

}
