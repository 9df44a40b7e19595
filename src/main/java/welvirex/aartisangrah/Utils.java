package welvirex.aartisangrah;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Looks up files that LongThread saves in the app's private "imageDir", and decides whether the ads
 * SDK is started.
 */
public class Utils
{
    private Context context;

    public Utils(Context _context)
    {
        context = _context;
    }

    public boolean isFileAvailable(String fileName)
    {
        File directory = new ContextWrapper(context.getApplicationContext()).getDir("imageDir", Context.MODE_PRIVATE);
        return new File(directory, fileName).exists();
    }

    /**
     * Ads are only worth starting with a network, the same check as Utilities.loadBannerAds.
     */
    public static boolean showAdds(Context ctx)
    {
        return Utilities.isNetworkAvailable(ctx);
    }
}
