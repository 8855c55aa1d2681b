package csv.parser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

/**
 * The CsvReader class is meant to help make parsing CSVs much more simple.
 * This class wraps the CSVParser and simplifies its usage.
 * 
 */
public final class CsvReader implements Closeable {

  /** The number of lines to skip before reading. */
  private int linesToSkip;

  /** The reader to read the CSV input. */
  private BufferedReader reader;

  /** The parser to parse an individual CSV line. */
  private CsvParser parser;

  /**
   * Once end of input is seen this stays false, and every later readNext returns null without
   * reading.
   */
  private boolean hasMore = true;

  /** Was the initial line already skipped. */
  private boolean skipped;

  /**
   * Constructs a reader for the CSV stream with the supplied separator and
   * quote char.
   * 
   * @param reader - The input stream reader to parse.
   * @param separator - The delimiter to use.
   * @param quote - The character to use.
   */
  public CsvReader(Reader reader, char separator, char quote) {
    this(reader, separator, quote, (byte) 0);
  }

  /**
   * Constructs a reader for the CSV stream with the supplied separator and
   * quote char.
   * 
   * @param reader - The input stream reader to parse.
   * @param separator - The delimiter to use.
   * @param quote - The character to use.
   */
  private CsvReader(Reader reader, char separator, char quote, byte unused) {
    this(reader, separator, quote, '\0');
  }

  /**
   * Constructs a reader for the CSV stream with the supplied separator and
   * quote char; no lines are skipped.
   * 
   * @param reader - The input stream reader to parse.
   * @param separator - The delimiter to use.
   * @param quote - The character to use.
   */
  private CsvReader(Reader reader, char separator, char quote, char unused) {
    this.reader = new BufferedReader(reader);
    this.parser = new CsvParser(separator, quote);
    // With zero lines to skip, the skip loop in readNext does nothing.
    this.linesToSkip = 0;
  }

  /**
   * Reads the next CSV record, which may span several lines.
   * 
   * @return <code>null</code> if no line left other wise it would return the
   *         String[].
   * @throws IOException
   */
  public final String[] readNext() throws IOException {
    String[] allTokens = null;

    while (true) {
      // Skipping happens once, on the first call only.
      if (!this.skipped) {
        for (int i = 0; i < this.linesToSkip; i++) {
          this.reader.readLine();
        }
        this.skipped = true;
      }

      String nextLine = this.reader.readLine();
      if (nextLine == null) {
        this.hasMore = false;
      }

      String line = (this.hasMore == true) ? nextLine : null;
      if (this.hasMore == false) {
        // The parser is not handed null here, so text pending in an open quote at end of input is
        // not returned.
        return allTokens;
      }
      String[] r = this.parser.parseLine(line);

      if (r.length > 0) {
        if (allTokens != null) {
          String[] t = new String[allTokens.length + r.length];
          System.arraycopy(allTokens, 0, t, 0, allTokens.length);
          System.arraycopy(r, 0, t, allTokens.length, r.length);
          r = t;
        }
      } else {
        // An empty result keeps what was already gathered.
        r = allTokens;
      }

      allTokens = r;
      if (!parser.hasPending()) {
        break;
      }

    }

    return allTokens;
  }

  /**
   * Closes the underlying reader.
   * 
   * @throws IOException if the close fails
   */
  @Override
  public final void close() throws IOException {
    this.reader.close();
  }
}
