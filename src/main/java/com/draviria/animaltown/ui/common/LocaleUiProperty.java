/*
 * Holds a UI value that can differ per locale, with a fallback default. The static instances start
 * with their default only. initialize() looks up Config.LOCALE in the language map and, for French
 * and Spanish, switches the raffle-spin subtitle to a smaller label style. getValue returns the
 * override when set and the default otherwise.
 */
package com.draviria.animaltown.ui.common;

import com.draviria.animaltown.Config;
import com.draviria.animaltown.LabelStyleName;
import com.draviria.animaltown.intl.IntlFontGenerator;

public class LocaleUiProperty<T> {
    public static LocaleUiProperty<LabelStyleName> RAFLESPIN_POPUP_SUBTITLE = new LocaleUiProperty<LabelStyleName>(LabelStyleName.HYBREA_18);
    private T value;
    private T defaultValue;

    /**
     * Must run before getValue for overrides to take effect. An unmapped locale or any other
     * language leaves value null, so the default is used.
     */
    public static void initialize () {
        IntlFontGenerator.IntlLanguages intlLanguages = IntlFontGenerator.IntlLanguages.getIntlMap().get(Config.LOCALE);
         if (intlLanguages != null) {
             switch (intlLanguages) {
                 case FRENCH:
                     RAFLESPIN_POPUP_SUBTITLE.value = LabelStyleName.HYBREA_14;
                     break;
                 case SPANISH:
                     RAFLESPIN_POPUP_SUBTITLE.value = LabelStyleName.HYBREA_14;
                     break;
                 default:
                     break;
             }
         }
    }

    private LocaleUiProperty(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T getValue () {
        return (value == null) ? defaultValue : value;
    }
}
