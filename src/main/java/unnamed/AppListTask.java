/*
 * Fetches an XML feed of apps on a worker thread and turns each <app> element into a HashMap of
 * its child texts plus an install state. doInBackground passes the URLs to fetchApps, which stores
 * both the raw response and the list on the activity. onPostExecute then runs on the UI thread and
 * hands that same list to both the adapter and the click listener, so row positions match.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.velrolin.legacymedia.R;
import com.velrolin.legacymedia.ui.iiNT3LiiKiiLL3R;
import com.velrolin.legacymedia.ui.iiNT3LiiLiiSTVii3W;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AppListTask extends AsyncTask<String, Void, ArrayList>
{
   final iiNT3LiiLiiSTVii3W activity;

   public AppListTask(iiNT3LiiLiiSTVii3W activity)
   {
      this.activity = activity;
   }

   /**
    * Given an Element and a tag name, return the text for its child Node.
    */
   public String getElementText(Element parent, String childTagName)
   {
      // Takes the first descendant with that tag at any depth, so a nested element of the same
      // name can win. A missing tag gives null, which getNodeText turns into "".
      return getNodeText(parent.getElementsByTagName(childTagName).item(0));
   }// End of Method.

   /**
    * Return the text associated with a node.
    */
   public final String getNodeText(Node node)
   {
      if(node == null || !node.hasChildNodes())
         return "";

      Node child = node.getFirstChild();

      // Returns the first text child only, so <title>A<b/>B</title> gives "A". A node holding only
      // elements or CDATA gives "".
      while(child != null)
      {
         if(child.getNodeType() == Node.TEXT_NODE)
            return child.getNodeValue();
         child = child.getNextSibling();
      }
      return "";
   }// End of Method.

   protected ArrayList fetchApps(String... urls)
   {
      URL url = null;

      try
      {
         url = new URL(urls[0]);
      }
      catch(MalformedURLException e)
      {
         e.printStackTrace();
      }

      // The list is replaced before connecting, so a failed fetch leaves the activity with an
      // empty list rather than the previous one.
      activity.items = new ArrayList();

      try
      {
         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
         // Timeouts are in milliseconds: 20 seconds to connect and 10 seconds between reads.
         conn.setReadTimeout(10000);
         conn.setConnectTimeout(20000);
         conn.setRequestMethod("GET");
         conn.setDoInput(true);
         conn.connect();

         activity.content = iiNT3LiiLiiSTVii3W.readStream(activity, conn.getInputStream());

         Document doc = parseDocument(activity.content);
         if(doc == null)
            return activity.items; // not well-formed XML: no apps, as for a feed that can't be fetched

         NodeList nl = doc.getElementsByTagName("app");

         for(int i = 0; i < nl.getLength(); i++)
         {
            HashMap map = new HashMap();

            Element e = (Element) nl.item(i);
            map.put("id", getElementText(e, "id"));
            map.put("title", getElementText(e, "title"));
            map.put("version", getElementText(e, "version"));
            map.put("thumb_url", getElementText(e, "thumb_url"));
            map.put("app_url", getElementText(e, "app_url"));
            map.put("package", getElementText(e, "package"));

            try
            {
               // getPackageInfo throws NameNotFoundException when the package is not installed,
               // and that is how the "No" state is chosen.
               String version = activity.getPackageManager().getPackageInfo(getElementText(e, "package"), 0).versionName;

               // The state is "Update Available" only when isVersionGreater returns true for the
               // feed version against the installed versionName; otherwise it is "Yes".
               if(iiNT3LiiKiiLL3R.isVersionGreater(getElementText(e, "version"), version))
               {
                  map.put("the_state", "Update Available");
               }//look for new update
               else
               {
                  map.put("the_state", "Yes"); //tell user is installed
               }
            }//if not installed, show user
            catch(PackageManager.NameNotFoundException e1)
            {
               e1.printStackTrace();
               map.put("the_state", "No");
            }

            activity.items.add(map);
         }//end for

      }//end try
      catch(ProtocolException e1)
      {
         e1.printStackTrace();
      }//end catch
      catch(IOException e1)
      {
         e1.printStackTrace();
      }//end catch

      return activity.items;
   }

   /**
    * Convenience method to set up an XML document for parsing.
    */
   public Document parseDocument(String xml)
   {
      // Returns null on any setup, syntax or read failure, so the caller needs only one null
      // check.
      Document doc = null;
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

      try
      {
         // refuse DOCTYPE declarations so external entities are never resolved
         factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      }
      catch(ParserConfigurationException e)
      {
      }
      // If the parser lacks the DOCTYPE feature, the empty catch above lets parsing go on without
      // it. Entity references are still left unexpanded.
      factory.setExpandEntityReferences(false);

      try
      {
         DocumentBuilder builder = factory.newDocumentBuilder();
         InputSource ins = new InputSource();
         ins.setCharacterStream(new StringReader(xml));
         doc = builder.parse(ins);
      }
      catch(ParserConfigurationException e)
      {
      }
      catch(SAXException e)
      {
      }

      catch(IOException e)
      {
      }

      return doc;
   }// End of Method.

   protected void showList(ArrayList result)
   {
      super.onPostExecute(result);

      activity.listView = activity.findViewById(R.id.myList);

      AppListAdapter adapter = new AppListAdapter(activity, result);
      activity.listView.setAdapter(adapter);

      // Gets the same list as the adapter, so a tapped position indexes the row it displays.
      activity.listView.setOnItemClickListener(new AppItemClickListener(this, result));

   }// End of Method.

   @Override
   protected ArrayList doInBackground(String... urls)
   {
      // Runs on a worker thread. Only the first URL is read.
      return fetchApps(urls);
   }

   @Override
   protected void onPostExecute(ArrayList result)
   {
      // Runs on the UI thread, which the view changes in showList need.
      showList(result);
   }// End of Method.

   @Override
   protected void onPreExecute()
   {
      super.onPreExecute();
   }

} // End of Class.
