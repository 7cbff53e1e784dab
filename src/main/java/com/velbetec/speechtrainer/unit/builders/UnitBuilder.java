/*
 * Assembles a unit's content tree. The cursor registered for the unit's type lists the items to
 * load. Each item's text is taken from HTTP when its name has a URI scheme, or otherwise from a
 * file in the unit's directory. Strings items are also copied into the language's StringCache. The
 * cursor then builds the resulting node.
 */
package com.velbetec.speechtrainer.unit.builders;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.errors.ErrorCodeException;
import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.unit.builders.XmlItem.StringEntry;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitNode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UnitBuilder {
    public static UnitNode build(Unit unit) throws Exception {
        ItemCursor bIter = UnitBuilderRegistry.getBuilder(unit);
        while (bIter.hasNext()) {
            UnitItem next = bIter.next();

            /* Fetch the appropriate file, either from the web or the filesystem. */
            URI uri = URI.create(next.getFileName());
            if (uri != null) {
                Logger.debug("SP_ST UnitBuilder", "About to read item data from: " + uri);
                String data = uri.getScheme() != null ? fetchUrl(uri) : readFile(unit.getDirectory(), next.getFileName());
                // A StringsItem is skipped when the file is missing, because its setData would
                // parse null. Other items receive the null.
                if (data != null || !(next instanceof StringsItem))
                    next.setData(data);
            }

            // Each item goes back to the cursor before its strings are cached.
            bIter.setCurrent(next);

            if (next instanceof StringsItem) {
                processItem(unit, (XmlItem) next);
            }
        }
        // The cursor's result must be a UnitNode, or the cast throws ClassCastException.
        return (UnitNode) bIter.build();
    }

    public static String readFile(String dir, String path) throws IOException {
        // A missing file gives null rather than an exception.
        File file = new File(dir, path);
        if (!file.exists())
            return null;

        String charset = "UTF-8";
        // Decodes as UTF-8 through BomAwareReader, then copies in 1024-char chunks until read
        // returns 0 or less.
        BomAwareReader in = new BomAwareReader(new FileInputStream(file), charset);
        StringBuilder data = new StringBuilder();
        final int CHUNK_SIZE = 1024;
        char[] buf = new char[CHUNK_SIZE];

        int read = 0;
        while ((read = in.read(buf)) > 0) {
            data.append(buf, 0, read);
        }

        in.close();

        return data.toString();
    }

    /**
     * Any status other than 200 throws ErrorCodeException carrying that code. Protocol and IO
     * errors pass through unchanged.
     */
    public static String fetchUrl(URI url) throws Exception {
        String output = null;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            HttpGet httpget = new HttpGet(url);
            response = httpclient.execute(httpget);
            // Check the result which is carried as a status code
            int code = response.getStatusLine().getStatusCode();
            if (code != HttpStatus.SC_OK) {
                throw new ErrorCodeException(code);
            }

        } catch (ClientProtocolException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }

        Logger.verbose("SP_ST UnitBuilder", "Got HTTP response: " + response.getStatusLine().toString());
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        int read;
        byte[] b = new byte[8192];

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((read = is.read(b)) != -1) {
            bos.write(b, 0, read);
        }
        // Decodes the body with the platform's default charset.
        output = new String(bos.toByteArray());
        return output;
    }

    private static void processItem(Unit unit, XmlItem next) {
        if (next instanceof StringsItem) {
            // The unit's strings go to the cache of the item's locale, or of the current language
            // when the item has none (the unit's own Strings.xml); a language without a cache (not
            // supported, or none known yet) keeps none.
            String language = ((StringsItem) next).unitName != null ? ((StringsItem) next).unitName : TrainerApplication.getStatsTracker().getCurrentLanguage();
            StringCache cache = StringCache.forLanguage(language);
            for (StringEntry entry : ((StringsItem) next).getEntries()) {
                // Blank texts are skipped, and that includes the id-0 placeholders the parser adds
                // for missing ids.
                if (cache != null && entry.text.trim().length() > 0)
                    cache.putString(unit.id, entry.id, entry.text);
            }
        }
    }

}
