/*
 * Stand-in for the platform's organisation look-ups, answered from the stand-in directory: the
 * file that the stand-in.directory system property names, else directory.properties on the class
 * path (stubs/). An org is org.<id>.name, with org.<id>.parent for the org above it.
 */
package kd.bos.servicehelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OrgServiceHelper {
    static final Properties DIRECTORY = load();

    private static Properties load() {
        String file = System.getProperty("stand-in.directory");
        try (InputStream in = file == null ? OrgServiceHelper.class.getResourceAsStream("/directory.properties")
                : new FileInputStream(file)) {
            Properties directory = new Properties();
            directory.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return directory;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static List<Long> ids(String key) {
        List<Long> ids = new ArrayList<>();
        for (String id : DIRECTORY.getProperty(key, "").split(",")) {
            if (!id.isBlank()) {
                ids.add(Long.valueOf(id.trim()));
            }
        }
        return ids;
    }

    public static String getOrgName(long orgId) {
        return DIRECTORY.getProperty("org." + orgId + ".name");
    }

    /**
     * The given orgs and every org below them.
     */
    public static List<Long> getOrgsAndSubordinates(List<Long> orgIds) {
        List<Long> result = new ArrayList<>(orgIds);
        for (int i = 0; i < result.size(); i++) {
            for (String key : DIRECTORY.stringPropertyNames()) {
                if (key.endsWith(".parent") && ids(key).contains(result.get(i))) {
                    Long child = Long.valueOf(key.split("\\.")[1]);
                    if (!result.contains(child)) {
                        result.add(child);
                    }
                }
            }
        }
        return result;
    }
}
