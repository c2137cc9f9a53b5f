package pl.droidsonroids.gif;

public final class R {

    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int freezesAnimation = 0x7f030079;
        public static final int gifSource = 0x7f03007b;
        public static final int isOpaque = 0x7f030089;
    }
    public static final class styleable {
        private styleable() {
        }

        /** Attributes that can be used with a GifTextureView.

         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <tr><th>Attribute</th></tr>
         <tr><td>{@link #GifTextureView_gifSource pl.droidsonroids.gif:gifSource}</td></tr>
         <tr><td>{@link #GifTextureView_isOpaque pl.droidsonroids.gif:isOpaque}</td></tr>
         </table>
         @see #GifTextureView_gifSource
         @see #GifTextureView_isOpaque
         */
        public static final int[] GifTextureView = { 0x7f03007b, 0x7f030089 };
        /**
         * <p>This symbol is the offset where the {@link pl.droidsonroids.gif.R.attr#gifSource}
         * attribute's value can be found in the {@link #GifTextureView} array.
         *
         * @attr name pl.droidsonroids.gif:gifSource
         */
        public static final int GifTextureView_gifSource = 0;
        /**
         * <p>This symbol is the offset where the {@link pl.droidsonroids.gif.R.attr#isOpaque}
         * attribute's value can be found in the {@link #GifTextureView} array.
         *
         * @attr name pl.droidsonroids.gif:isOpaque
         */
        public static final int GifTextureView_isOpaque = 1;
        /** Attributes that can be used with a GifView.

         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <tr><th>Attribute</th></tr>
         <tr><td>{@link #GifView_freezesAnimation pl.droidsonroids.gif:freezesAnimation}</td></tr>
         </table>
         @see #GifView_freezesAnimation
         */
        public static final int[] GifView = { 0x7f030079 };
        /**
         * <p>This symbol is the offset where the {@link pl.droidsonroids.gif.R.attr#freezesAnimation}
         * attribute's value can be found in the {@link #GifView} array.
         *
         * @attr name pl.droidsonroids.gif:freezesAnimation
         */
        public static final int GifView_freezesAnimation = 0;

    }
}
