package app.migration;

public interface SenderMusicDao {

    void insert(MusicItem musicItem);

    /**
     * Counts rows whose imei matches by LIKE and whose path is equal to the argument.
     */
    int countSenderMusic(String imei, String fullPath);
}
