/*
 * Binds a list of per-app HashMaps to list rows. Each row shows the map's "title", "version" and
 * "the_state" text, and loads the "thumb_url" image through an ImageLoader built on the
 * application context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrolin.legacymedia.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;

public class AppListAdapter extends BaseAdapter
{
   private Activity activity;
   private ArrayList items;
   /**
    * The field is static, so every new adapter replaces the inflater that all instances share.
    */
   private static LayoutInflater inflater = null;
   public ImageLoader imageLoader;

   public AppListAdapter(Activity a, ArrayList d)
   {
       activity = a;
       this.items = d;
       inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       imageLoader = new ImageLoader(activity.getApplicationContext());
   } // End of Constructor.

   /**
    * Base64-decodes the string's bytes, taken in the platform default charset.
    */
   public static byte[] decodeToBytes(String encodedString)
   {
      return Base64.decodeBase64(encodedString.getBytes());
   }

   @Override
   public int getCount()
   {
       return items.size();
   }

   @Override
   public Object getItem(int position)
   {
       // Returns the position itself, not the row's map, so callers read the map from their own
       // list.
       return position;
   }

   @Override
   public long getItemId(int position)
   {
       return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
       View vi = convertView;
       // Inflates a row only when the list has none to recycle. A recycled row already holds the
       // four child views looked up below.
       if(null == convertView)
           vi = inflater.inflate(R.layout.list_row, null);

       TextView title = vi.findViewById(R.id.title); // title
       TextView version = vi.findViewById(R.id.appVersion); // version
       ImageView thumb_image = vi.findViewById(R.id.appIcon); // thumb image
       TextView isInstalled = vi.findViewById(R.id.isInstalled); // Is Installed

       // Items must be HashMaps whose text values are CharSequences and whose "thumb_url" is a
       // String, or the casts below throw.
       HashMap hmItem = (HashMap) items.get(position);

       // Setting all values in listview
       title.setText((CharSequence) hmItem.get("title"));
       version.setText((CharSequence) hmItem.get("version"));
       imageLoader.displayImage((String) hmItem.get("thumb_url"), thumb_image);
       isInstalled.setText((CharSequence) hmItem.get("the_state"));
       return vi;
   } // End of Functioon.

} // End of class.
