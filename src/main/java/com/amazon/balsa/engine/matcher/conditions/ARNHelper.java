/*
 * Splits ARN strings on colons without breaking ${...} policy variables, normalizes them to
 * exactly six components, and renders structured ARN values back to text. getSixARNComponents
 * relies on parse and then folds any extra pieces into the sixth.
 */
package com.amazon.balsa.engine.matcher.conditions;

import com.amazon.balsa.error.InvalidPolicyException;
import com.amazon.balsa.proto.Balsa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ARNHelper {
    public static final String SEPARATOR = ":";

    private ARNHelper() {
    }

    public static List<String> getSixARNComponents(String arn) throws InvalidPolicyException {
        List<String> components = parse(arn);
        if (components.size() < 6) {
            throw new InvalidPolicyException(arn + " contains ARN without the required six components");
        }

        String sixthComponent = components.get(5);
        // Pieces past the sixth are joined back with colons: "arn:aws:s3:::a:b:c" parses to eight
        // pieces, and the sixth component becomes "a:b:c".
        for (int compIndx = 6; compIndx < components.size(); compIndx++) {
            sixthComponent = sixthComponent + SEPARATOR + components.get(compIndx);
        }
        components.set(5, sixthComponent);
        return components.subList(0, 6);
    }

    public static List<String> parse(String policyValue) throws InvalidPolicyException {

        int start = policyValue.indexOf("${");
        if (start == -1)
            return new ArrayList<>(Arrays.asList(policyValue.split(SEPARATOR, -1)));

        // end is the first "}" anywhere in the string, so a "}" before the "${", or no "}" at all,
        // throws.
        int end = policyValue.indexOf("}");
        if (end < start)
            throw new InvalidPolicyException("Variable not properly terminated");

        List<String> leftRes = parse(policyValue.substring(0, start));
        List<String> rightRes = parse(policyValue.substring(end+1, policyValue.length()));

        String variable = policyValue.substring(start, end+1);

        // Glues the variable to its neighbours so colons inside it do not split it. For
        // "arn:aws:s3:::${a:b}/x" the left list ends with "" and the right starts with "/x",
        // giving the component "${a:b}/x". Both lists hold at least one element because a -1 split
        // never returns an empty array.
        String last = leftRes.remove(leftRes.size()-1);
        leftRes.add(last + variable + rightRes.remove(0));

        leftRes.addAll(rightRes);

        return leftRes;
    }

    /**
     * An ARN-typed value is rebuilt as "arn" plus its five fields joined by colons; every other
     * type returns its plain string.
     */
    public static String convertResourceValueToString(Balsa.ResourceValue key) {
        switch (key.getType()) {
            case ARN: {
                final Balsa.Arn arn = key.getArn();
                return "arn" + SEPARATOR +
                    arn.getPartition() + SEPARATOR +
                    arn.getVendor() + SEPARATOR +
                    arn.getRegion() + SEPARATOR +
                    arn.getNamespace() + SEPARATOR +
                    arn.getRelativeId();
            }
            default:
                return key.getString();
        }
    }
}
