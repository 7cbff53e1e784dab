package payment.lib.model;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import mobilepay.lib.ApiException;
import mobilepay.lib.ServiceXmlParser;

/**
 * The last answer of the billing server for a service, kept in the app's files for when the server
 * cannot be reached; it is used only for the operator it was fetched for.
 */
public class OfflineBundleLoader {
    private final Context context;
    private final String serviceId;
    private final String secret;
    private final File file;

    public OfflineBundleLoader(Context context, String serviceId, String secret) {
        this.context = context;
        this.serviceId = serviceId;
        this.secret = secret;
        // One file per service id; each save replaces it.
        this.file = new File(context.getFilesDir(), "mp_offline_" + serviceId + ".xml");
    }

    /** Keeps the server's answer, for the operator of that key. */
    public void save(byte[] xml, String key) throws IOException {
        // File layout: the key, a newline, then the XML bytes.
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The key must not contain a newline, since load splits at the first one.
            out.write((key + "\n").getBytes("UTF-8"));
            out.write(xml);
        } finally {
            out.close();
        }
    }

    /**
     * The kept answer, or null when there is none for the operator of that key or it cannot be
     * read.
     */
    public ServiceInfo load(String key) throws ApiException {
        if (!file.exists()) return null;
        // The whole file is read into memory.
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < data.length) read += in.read(data, read, data.length - read);
            } finally {
                in.close();
            }
            int newline = 0;
            while (newline < data.length && data[newline] != '\n') newline++;
            // A key that differs from the saved one gives null, so an answer fetched for another
            // operator is not used.
            if (!new String(data, 0, newline, "UTF-8").equals(key)) return null;
            return new ServiceXmlParser(context, serviceId, secret)
                .parse(new ByteArrayInputStream(data, newline + 1, data.length - newline - 1));
        } catch (ApiException e) {
            // Parse errors reach the caller; read errors give null.
            throw e;
        } catch (IOException e) {
            return null;
        }
    }

    /** Forgets the kept answer. */
    public void clear() {
        file.delete();
    }
}
