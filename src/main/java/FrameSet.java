import java.io.InputStream;
import java.util.Vector;

/**
 * The frame table of one sprite: for each animation, the indices of the images it shows. It is
 * read from a text resource with one animation a line.
 */
public final class FrameSet {
    int[][] frames;
    int imageCount;

    public FrameSet(String resource) {
        frames = readTable(resource);
        for (int i = 0; i < frames.length; i++)
            for (int j = 0; j < frames[i].length; j++)
                imageCount = Math.max(imageCount, frames[i][j] + 1);
    }

    /**
     * Reads a text resource of whole numbers, split by spaces, one row a line; blank lines are
     * skipped. Level files use it too.
     */
    public static int[][] readTable(String resource) {
        Vector rows = new Vector();
        try {
            InputStream in = FrameSet.class.getResourceAsStream(resource);
            Vector row = new Vector();
            int value = -1;
            for (int c = in.read(); ; c = in.read()) {
                if (c >= '0' && c <= '9') {
                    value = (value < 0 ? 0 : value * 10) + c - '0';
                    continue;
                }
                if (value >= 0) row.addElement(new Integer(value));
                value = -1;
                if ((c == '\n' || c < 0) && row.size() > 0) {
                    int[] numbers = new int[row.size()];
                    for (int i = 0; i < numbers.length; i++) numbers[i] = ((Integer) row.elementAt(i)).intValue();
                    rows.addElement(numbers);
                    row = new Vector();
                }
                if (c < 0) break;
            }
            in.close();
        } catch (Exception exception) {
            System.out.println("Load " + resource + " is error!");
        }

        int[][] table = new int[rows.size()][];
        rows.copyInto(table);
        return table;
    }
}
