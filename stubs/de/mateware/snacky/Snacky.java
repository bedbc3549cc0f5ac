/*
 * Stand-in for the Snacky library (de.mateware.snacky, not served by any registry): the builder
 * chain the app calls, shown as a plain Toast of the text.
 */
package de.mateware.snacky;

import android.app.Activity;
import android.widget.Toast;

public class Snacky {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Activity activity;
        private CharSequence text = "";

        /** Spelled as the app calls it. */
        public Builder setActivty(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Toast error() {
            return build();
        }

        public Toast info() {
            return build();
        }

        public Toast success() {
            return build();
        }

        public Toast warning() {
            return build();
        }

        private Toast build() {
            return Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        }
    }
}
