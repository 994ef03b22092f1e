package dev.ixbelio.utils.android;

/**
 * Resource ids forwarded from the library's generated R class.
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher_background = tv.zenvotor.smartclientandroid.lib.R.drawable.ic_launcher_background;
        public static final int ic_launcher_foreground = tv.zenvotor.smartclientandroid.lib.R.drawable.ic_launcher_foreground;
    }
    public static final class id {
        public static final int wrap_content = tv.zenvotor.smartclientandroid.lib.R.id.wrap_content;
    }
    public static final class layout {
        public static final int activity_main = tv.zenvotor.smartclientandroid.lib.R.layout.activity_main;
    }
    public static final class mipmap {
        public static final int ic_launcher = tv.zenvotor.smartclientandroid.lib.R.mipmap.ic_launcher;
        public static final int ic_launcher_round = tv.zenvotor.smartclientandroid.lib.R.mipmap.ic_launcher_round;
    }
    public static final class string {
        public static final int app_name = tv.zenvotor.smartclientandroid.lib.R.string.app_name;
    }
    public static final class color {
        public static final int colorPrimary = tv.zenvotor.smartclientandroid.lib.R.color.colorPrimary;
        public static final int colorPrimaryDark = tv.zenvotor.smartclientandroid.lib.R.color.colorPrimaryDark;
        public static final int colorAccent = tv.zenvotor.smartclientandroid.lib.R.color.colorAccent;
    }
    public static final class style {
        public static final int AppTheme = tv.zenvotor.smartclientandroid.lib.R.style.AppTheme;
    }
}
