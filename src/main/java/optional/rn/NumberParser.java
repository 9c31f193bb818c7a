package optional.rn;

public class NumberParser {
    /** @return the number, or 0 for null or bad text */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
