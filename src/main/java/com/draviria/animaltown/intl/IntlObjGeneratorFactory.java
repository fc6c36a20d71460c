/*
 * Builds popup objects by reflection, using a locale-specific class named after the requested one
 * when it exists and the requested class itself otherwise. The chosen class's public constructor
 * that matches constructorParams is called with genericParamValues.
 */
package com.draviria.animaltown.intl;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.ui.common.Container;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class IntlObjGeneratorFactory {

    private static final String intlPackageName = "com.draviria.animaltown.ui.popups";

    @SuppressWarnings("rawtypes")
    public static <T> T getIntlPopupObj (Class<T> clsGeneric, Object[] genericParamValues, Class... constructorParams) {
        Class<T> cls;
        T clsObj;
        Container popUp = null;

        try {
            // No localized variant on the classpath, so the generic class is used.
            cls = (Class<T>) Class.forName(getIntlClassName(clsGeneric.getName()));
        } catch (ClassNotFoundException e) {
            cls = clsGeneric;
        }

        try {
            Constructor<T> ct  = cls.getConstructor(constructorParams);
            clsObj = ct.newInstance(genericParamValues);
            // The new object must be a Container; any other type throws ClassCastException, which
            // is not caught here.
            popUp = (Container)clsObj;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return (T) popUp;
    }

    /**
     * For locale "xx" and class a.b.FooPopup this gives
     * com.draviria.animaltown.ui.popupsxx.FooPopupXX; no dot is added between package name and locale.
     */
    public static String getIntlClassName (String clsName) {
        // If clsName has no dot, lastIndexOf returns -1 and the whole name is kept.
        return intlPackageName + Config.LOCALE.toLowerCase() + "." + clsName.substring(clsName.lastIndexOf(".")+1, clsName.length()) + Config.LOCALE.toUpperCase();
    }
}
