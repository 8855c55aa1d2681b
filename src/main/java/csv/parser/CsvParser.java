package csv.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A very simple CSV parser.
 * This just implements splitting a single line into fields.
 */
public final class CsvParser {
  /**
   * Text of a quoted field left open at the end of the previous line, with "\n" appended. While it
   * is non-null, the next parseLine call resumes inside quotes.
   */
  private String pending;
  /**
   * Kept across calls. Set when text is appended, toggled by every quote, including each quote of
   * a doubled pair, and cleared at a separator.
   */
  private boolean inField = false;

  private final char separator;

  private final char quoteChar;

  private final char escapeChar;

  private final boolean strictQuotes;

  private final boolean ignoreLeadingWhitespace;

  /**
   * Constructs CSVParser using a comma for the separator.
   */
  public CsvParser() {
    // The byte and char overloads only pass through to (',', '"').
    this((byte) 0);
  }

  /**
   * Constructs CSVParser using the default separator and quote char.
   */
  private CsvParser(byte unused) {
    this('\0');
  }

  /**
   * Constructs CSVParser using a comma for the separator and a double quote
   * for quoted elements.
   */
  private CsvParser(char unused) {
    this(',', '"');
  }

  /**
   * Constructs CSVParser with supplied separator and quote char.
   *
   * @param separator - the delimiter to use for separating entries
   * @param quote - the character to use for quoted elements
   */
  public CsvParser(char separator, char quote) {
    // The separator, quote and backslash escape must all differ. A '\0' quote passes, because
    // isSameChar treats '\0' as unset.
    if (isSameChar(separator, quote) || isSameChar(separator, '\\')
        || isSameChar(quote, '\\')) {
      throw new UnsupportedOperationException(
          "The separator, quote, and escape characters must be different!");
    }
    if (separator == '\0') {
      throw new UnsupportedOperationException(
          "The separator character must be defined!");
    }
    this.separator = separator;
    this.quoteChar = quote;
    this.escapeChar = '\\';
    this.strictQuotes = false;
    this.ignoreLeadingWhitespace = true;
  }

  /**
   * Checks to see if two Characters are the same.
   * @param one First character to check.
   * @param two Second character to check.
   * @return True if the characters are present and the same.
   */
  private static boolean isSameChar(char one, char two) {
    // '\0' counts as unset, so two '\0' chars are never equal.
    return one != '\0' && one == two;
  }

  /**
   * Checks if a sequence consists of whitespace only.
   * @param sequence the characters to check.
   * @return True if no character is a non-whitespace character.
   */
  private static boolean isBlank(CharSequence sequence) {
    // An empty sequence counts as blank.
    for (int i = 0; i < sequence.length(); i++) {
      if (!Character.isWhitespace(sequence.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * @return true if something was left over from last call(s)
   */
  public final boolean hasPending() {
    return this.pending != null;
  }

  /**
   * Parses an incoming String and returns an array of elements.
   *
   * @param nextLine the string to parse
   * @return the comma-tokenized list of elements, or null if nextLine is null
   */
  public final String[] parseLine(String nextLine) {
    StringBuilder lastToken = null;
    String[] result;
    // At end of input, pending text is returned once as a one-field record. Later calls return
    // null.
    if (nextLine == null) {
      if (this.pending != null) {
        String localPending;
        localPending = this.pending;
        this.pending = null;
        result = new String[] {localPending };
      } else {
        result = null;
      }
    } else {
      List<String> tokensOnThisLine = new ArrayList<String>();
      StringBuilder sb = new StringBuilder(128);
      boolean inQuotes = false;
      // Continue the open quoted field, so separators stay literal until its closing quote.
      if (this.pending != null) {
        sb.append(this.pending);
        this.pending = null;
        inQuotes = true;
      }
      for (int i = 0; i < nextLine.length(); i++) {

        char c = nextLine.charAt(i);
        // A backslash not followed by a quote or a backslash is dropped: "a\b" gives "ab".
        if (c == this.escapeChar) {
          boolean isNextCharacterEscapable =
              (inQuotes || inField)
                  && nextLine.length() > (i + 1)
                  && (nextLine.charAt(i + 1) == this.quoteChar || nextLine
                      .charAt(i + 1) == this.escapeChar);
          if (isNextCharacterEscapable) {
            sb.append(nextLine.charAt(i + 1));
            i++;
          }
        } else if (c == quoteChar) {
          // A doubled quote yields one quote: "a""b" gives a"b.
          boolean isNextCharacterEscapedQuote =
              (inQuotes || inField) && nextLine.length() > (i + 1)
                  && nextLine.charAt(i + 1) == quoteChar;
          if (isNextCharacterEscapedQuote) {
            sb.append(nextLine.charAt(i + 1));
            i++;
          } else {
            if (!strictQuotes) {
              // A lone quote in the middle of text is kept as a literal, unless the text before it
              // is only whitespace, which is then discarded. Quotes at field edges are never
              // stored.
              if (i > 2 // not on the beginning of the line
                  && nextLine.charAt(i - 1) != this.separator // not right after a separator
                  && nextLine.length() > (i + 1) && nextLine.charAt(i + 1) != this.separator // not right before a separator
              ) {
                if (ignoreLeadingWhitespace && sb.length() > 0
                    && isBlank(sb)) {
                  sb.setLength(0);
                } else {
                  sb.append(c);

                }

              }
            }
            inQuotes = !inQuotes;
          }
          inField = !inField;
        } else if (c == this.separator && !inQuotes) {
          // Adjacent separators give empty fields: "a,,b" gives [a, "", b].
          tokensOnThisLine.add(sb.toString());
          sb.setLength(0); // start work on next token
          inField = false;
        } else {
          if (!strictQuotes || inQuotes) {
            sb.append(c);
            inField = true;
          }
        }
      }
      // line is done - check status
      if (inQuotes) {
        // Fields finished so far are returned now. The open field comes back merged with the next
        // line.
        this.pending = sb.append("\n").toString();
      } else {
        // The last field is always added, so "" gives [""] and "a," gives [a, ""].
        lastToken = sb;
      }

      if (lastToken != null) {
        tokensOnThisLine.add(lastToken.toString());
      }

      result = tokensOnThisLine.toArray(new String[tokensOnThisLine.size()]);

    }

    return result;
  }

}
