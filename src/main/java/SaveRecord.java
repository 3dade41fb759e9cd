import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * A RecordStore of the given name. Record 1 holds the five best scores, highest first; record 2
 * the saved run: the level to play next, the score so far and the tries left. A failure prints a
 * line and reads as zeros or no save.
 */
public final class SaveRecord {
    String name;

    public SaveRecord(String name) {
        this.name = name;
    }

    private byte[] read(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = store.getNumRecords() >= id ? store.getRecord(id) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception exception) {
            System.out.println("Read record is error!");
            return null;
        }
    }

    private void write(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // Record ids are handed out in order, so record 1 is made before record 2.
            while (store.getNumRecords() < id) store.addRecord(new byte[0], 0, 0);
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception exception) {
            System.out.println("Write record is error!");
        }
    }

    public final long[] loadScores() {
        long[] scores = new long[5];
        byte[] data = read(1);
        if (data != null && data.length == 40) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i < scores.length; i++) scores[i] = in.readLong();
            } catch (Exception exception) {
                System.out.println("Read record is error!");
            }
        }
        return scores;
    }

    /**
     * Enters a finished run's score into the five best, keeping them highest first.
     */
    public final void addScore(long score) {
        long[] scores = loadScores();
        for (int i = 0; i < scores.length; i++) {
            if (score > scores[i]) {
                long lower = scores[i];
                scores[i] = score;
                score = lower;
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < scores.length; i++) out.writeLong(scores[i]);
            write(1, bytes.toByteArray());
        } catch (Exception exception) {
            System.out.println("Write record is error!");
        }
    }

    /**
     * Saves the run at a reached level, for Continue.
     */
    public final void saveLevel(int level, long score, int lives) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(level);
            out.writeLong(score);
            out.writeInt(lives);
            write(2, bytes.toByteArray());
        } catch (Exception exception) {
            System.out.println("Write record is error!");
        }
    }

    private DataInputStream savedRun() {
        byte[] data = read(2);
        return data != null && data.length == 16 ? new DataInputStream(new ByteArrayInputStream(data)) : null;
    }

    public final boolean hasSave() {
        return savedRun() != null;
    }

    public final int savedLevel() {
        try {
            return savedRun().readInt();
        } catch (Exception exception) {
            return 1;
        }
    }

    public final long savedScore() {
        try {
            DataInputStream in = savedRun();
            in.readInt();
            return in.readLong();
        } catch (Exception exception) {
            return 0;
        }
    }

    public final int savedLives() {
        try {
            DataInputStream in = savedRun();
            in.readInt();
            in.readLong();
            return in.readInt();
        } catch (Exception exception) {
            return 0;
        }
    }
}
