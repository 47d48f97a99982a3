package app.migration;

public interface SenderMusicDao {

    void insert(MusicItem musicItem);

    /**
     * Counts rows whose imei and path match the arguments by LIKE.
     */
    int countSenderMusic(String imei, String fullPath);
}
