/*
 * Query parser that narrows its input to the first capture group of the pattern's first match and
 * passes only that text to the base parseQuery.
 */
package app.stream.extract;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import query.NullResourceQuery;

public final class RegexQueryParser extends NullResourceQuery {

    public final Pattern pattern;

    public RegexQueryParser(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    @Override
    public final HashMap<Integer, String> parseQuery(String client) {
        // A null input or no match sends the empty string to the base parser.
        String secondaryQuery = "";

        if (client != null) {
            Matcher matcher = pattern.matcher(client);
            if (matcher.find()) {
                secondaryQuery = matcher.group(1);
            }
        }
        return super.parseQuery(secondaryQuery);
    }
}
