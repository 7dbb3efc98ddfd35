// Stand-in for the Phoenix picker's entry (com.guoxiaoxing.phoenix.picker); no registry serves it.
package com.guoxiaoxing.phoenix.picker;

import com.guoxiaoxing.phoenix.core.PhoenixOption;

public class Phoenix {

    /**
     * Each call starts a fresh set of options.
     */
    public static PhoenixOption with() {
        return new PhoenixOption();
    }
}
