package jp.maru.mrd.wall.mediation;

/**
 * One line of the mediation settings answer: comma-separated fields
 * "provider,weight,param0,param1,...", e.g. "ast,3" or "applipromotion,1,<p>apps</p>".
 * Fields are trimmed and hold no comma. A blank line gives provider "" with weight 0.
 */
class WallEntry {
    private final String _providerName;
    private final int _weight;
    private final String[] _params;

    WallEntry(String line) {
        // Limit -1 keeps empty trailing fields, so "ast,3," gives one empty parameter rather than
        // none.
        String[] fields = line.split(",", -1);
        _providerName = fields[0].trim();
        // A weight that is not a whole number makes the constructor throw NumberFormatException.
        _weight = fields.length > 1 ? Integer.parseInt(fields[1].trim()) : 0;
        // max(0, ...) covers lines with only a provider, or only a provider and weight.
        _params = new String[Math.max(0, fields.length - 2)];
        for (int i = 0; i < _params.length; i++) {
            _params[i] = fields[i + 2].trim();
        }
    }

    String getProviderName() {
        return _providerName;
    }

    int getWeight() {
        return _weight;
    }

    /** The i-th parameter after the weight, or null when the line has none there. */
    String getParam(int i) {
        // i must not be negative.
        return i < _params.length ? _params[i] : null;
    }
}
