// Stand-in for the SwipeRevealLayout library (not served here): keeps each row's open state by key
// while a RecyclerView reuses the layouts, and closes the others when only one may be open.
package com.chauthai.swipereveallayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Set<String> openKeys = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    public void bind(SwipeRevealLayout layout, String key) {
        layouts.values().remove(layout);
        layouts.put(key, layout);
        layout.stateListener = null;
        if (openKeys.contains(key)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.stateListener = (view, opened) -> {
            if (opened) {
                if (openOnlyOne) {
                    for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
                        if (entry.getValue() != view && openKeys.remove(entry.getKey())) {
                            entry.getValue().close(true);
                        }
                    }
                }
                openKeys.add(key);
            } else {
                openKeys.remove(key);
            }
        };
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}
