package app.wlan;

import app.batch.FileProgress;
import kb.TarEntry;
import tar.TarOutput;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.SourceFactory;

import java.io.File;
import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

public class TarFileSender extends TarArchiver {
	private static final String TAG = "OkioTar";

	/**
	 * Tar file
	 * @param dir_entry_Name entry path of the folder holding the file
	 * @param tar_output_stream stream the entry is written to
	 * @param tempfile common file in folder
	 * @return false if the file name is illegal or the file does not exist
	 * @throws IOException if reading the file or writing the entry fails once the entry was begun,
	 * or if closing the file fails
	 */
	@Override
	public boolean writeArchive(String dir_entry_Name, TarOutput tar_output_stream, File tempfile, FileProgress.ProgressCallback progress, int nameLimit) throws IOException {
		MigrationLog.logDebugTagged(TAG,"tar the file :"+ tempfile.getPath());
		String file_name = tempfile.getName();
		// A name containing the NUL character is skipped.
		if (file_name.indexOf(0) >= 0) {
			MigrationLog.logErrorTagged(TAG, "The file name is illegal, ignore it!");
			return false;
		}
		BufferedSource source = null;
		boolean entryBegun = false;
		if (tempfile.exists()) {
			try {
				source = Okio.buffer(Okio.source(tempfile));
				TarEntry tarEntry = SourceFactory.createFileSource(nameLimit,
						tempfile, dir_entry_Name + tempfile.getName());
				entryBegun = true;
				tar_output_stream.putNextEntry(tarEntry);

				// Reads go in chunks of at most 524288 bytes, and the last chunk is the remainder.
				// For example, a 600000-byte entry is sent as 524288 and 75712.
				long bytesToSend = 524288L;
				long offset = 0;
				long fSize = tarEntry.getSize();
				// Runs to the size taken from tarEntry, not to the end of the file. If the file
				// ends early, the loop stops with fewer bytes written.
				while (offset < fSize) {
					if (source.exhausted()) {
						break;
					}

					if (fSize - offset <= 524288L) bytesToSend = (int) (fSize - offset);

					buffer.clear();
					long bytes = source.read(buffer, bytesToSend);
					if (bytes > 0) {
						buffer.writeTo(tar_output_stream, bytes);
						buffer.flush();
						offset += bytes;
						progress.onProgress(bytes);
					}

				}

			} catch (Exception e) {
				MigrationLog.logErrorTagged(TAG, "tarFile Exception : " + e);
				// A file that cannot be opened is skipped before its entry begins; a failure
				// mid-entry would leave the stream corrupt, so it ends the folder.
				if (entryBegun) {
					throw e instanceof IOException ? (IOException) e : new IOException(e);
				}
			}finally {
				if (source != null) {
					source.close();
				}
			}
		} else {
			MigrationLog.logDebugTagged(TAG, " the file "+tempfile.getPath()+" is not exists");
			return false;
		}
		return true;
	}
	
}
