/*
 * Creates popup objects through reflection. It prefers a class whose name IntlUtils derives from
 * the given class's name, and otherwise uses the given class. Any reflection failure is printed
 * and yields null.
 */
package com.draviria.intl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class IntlObjGenerator {
	
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static IntlObjGenerator intlObjGenerator = null;
	
	public static IntlObjGenerator getInstance(){
		if (intlObjGenerator == null)
			intlObjGenerator = new IntlObjGenerator();
		return intlObjGenerator;
	}
	
	public  <T> Object generateIntlPopupObj(Class<T> clazz, Object []objectArr,  Class ...classes){
		Class<T> intlClazz = clazz;
		
		try {
            // If no class has the derived name, the given class stays in use.
            intlClazz = (Class<T>) Class.forName(IntlUtils.getIntlClassName(clazz.getName()));
        } catch (ClassNotFoundException e) {
            // no localized variant; use the given class
        }    
		
		// Stays null when the constructor lookup or call fails, so callers must handle null.
		Object popUp = null;
		try {
			// getConstructor finds only a public constructor whose parameter types match classes
			// exactly; objectArr supplies the arguments in that order.
			Constructor<T> ct = intlClazz.getConstructor(classes);
			popUp = ct.newInstance(objectArr);
			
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

		return popUp;
	}
	
}
