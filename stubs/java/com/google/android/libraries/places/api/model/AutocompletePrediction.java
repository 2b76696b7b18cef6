// Stand-in for the Places SDK's AutocompletePrediction (Google's place search, not reachable here): one
// suggestion; the text getters give plain text, with no style applied.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

/**
 * One place suggestion, built through Builder from a place id and up to three texts, each an empty
 * string unless its setter is called.
 */
public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;

    private AutocompletePrediction(Builder builder) {
        placeId = builder.placeId;
        primaryText = builder.primaryText;
        secondaryText = builder.secondaryText;
        fullText = builder.fullText;
    }

    public static Builder builder(String placeId) {
        return new Builder(placeId);
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * The style argument is ignored here, whereas the Places SDK applies it to the parts of the
     * text that match the query.
     */
    public SpannableString getPrimaryText(CharacterStyle style) {
        return new SpannableString(primaryText);
    }

    public SpannableString getSecondaryText(CharacterStyle style) {
        return new SpannableString(secondaryText);
    }

    public SpannableString getFullText(CharacterStyle style) {
        return new SpannableString(fullText);
    }

    public static final class Builder {
        private final String placeId;
        private String primaryText = "";
        private String secondaryText = "";
        private String fullText = "";

        private Builder(String placeId) {
            this.placeId = placeId;
        }

        public Builder setPrimaryText(String text) {
            primaryText = text;
            return this;
        }

        public Builder setSecondaryText(String text) {
            secondaryText = text;
            return this;
        }

        public Builder setFullText(String text) {
            fullText = text;
            return this;
        }

        public AutocompletePrediction build() {
            return new AutocompletePrediction(this);
        }
    }
}
