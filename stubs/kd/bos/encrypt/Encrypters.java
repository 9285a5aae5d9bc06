/*
 * Stand-in for the platform's decoding of stored secrets; the stand-in's encoding is Base64.
 */
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encrypters {

    public static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
