// Stand-in for GalleryFinal (cn.finalteam; not served): the picker opens the system image picker
// and hands the chosen photos back through GalleryFinal.OnHandlerResultCallback.
// The system picker has its own look, so the colours are not used.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public static class Builder {
        public Builder setTitleBarBgColor(int color) {
            return this;
        }

        public Builder setFabNornalColor(int color) {
            return this;
        }

        public Builder setFabPressedColor(int color) {
            return this;
        }

        public Builder setCheckSelectedColor(int color) {
            return this;
        }

        public Builder setCropControlColor(int color) {
            return this;
        }

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
