package unnamed;

public class StringUtil {

    // Index of c in s between from (inclusive) and to (exclusive), or -1
    public static int findChar(String s, char c, int from, int to) {
        int index = s.indexOf(c, from);
        return index != -1 && index < to ? index : -1;
    }

    public static void replace(StringBuffer buffer, String from, String to) {
        String text = buffer.toString();
        buffer.setLength(0);
        int start = 0;
        int index;
        while ((index = text.indexOf(from, start)) != -1) {
            buffer.append(text.substring(start, index)).append(to);
            start = index + from.length();
        }
        buffer.append(text.substring(start));
    }
}
