/*
 * Static id material: a shared counter that starts at 1000, and an eight-character sessionId drawn
 * once from the 62 ASCII letters and digits when the class is first loaded.
 */
package app.network;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class IdGenerator {
    public final static AtomicInteger counter = new AtomicInteger(1000);
    public final static String sessionId = randomString(8);

    /**
     * Builds length characters, each picked uniformly by a new java.util.Random; a length of zero
     * or less gives an empty string.
     */
    public static String randomString(int length){
        String alphabet="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random=new Random();
        StringBuilder sb=new StringBuilder();
        for ( int i=0;i<length; i++){
            // nextInt(62) yields indexes 0 to 61, exactly the 62 characters of alphabet.
            int number=random.nextInt(62);
            sb.append(alphabet.charAt(number));
        }
        return sb.toString();
    }
}
