/*
 * Collapses runs of parameters into single placeholder tokens. It turns the token list into one
 * character per token and matches regular expressions on that string. The first pass merges
 * comma-separated params into one "?+" param. The second pass merges comma-separated one-param
 * groups into one "(?+)+" param, and it depends on the '¿' mark that tokens from the first pass
 * produce.
 */
package com.telletix.dpa.database.postgresql.lexer.normalize;

import com.telletix.dpa.database.postgresql.lexer.domain.PgToken;
import com.telletix.dpa.database.postgresql.lexer.domain.PgTokenType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiParamSequenceMergerNormalizer implements TokenSequenceNormalizer {

	/**
	 * Matches two or more '?' separated by commas, such as "?,?,?"; a lone '?' is left alone.
	 */
	private static final Pattern TUPLE_PARAM_REGEX_PATTERN = Pattern.compile("\\?(?:,\\?)+");
	public static final String TUPLE_PARAM_REPLACEMENT = "?+";

	/**
	 * Matches two or more one-param groups such as "(?),(¿)", where '¿' stands for a token already
	 * merged by the first pass.
	 */
	private static final Pattern MULTI_TUPLE_PARAM_REGEX_PATTERN = Pattern.compile("\\([\\?\\¿]\\)(?:,\\([\\?\\¿]\\))+");
	public static final String MULTI_TUPLE_PARAM_REPLACEMENT = "(?+)+";

	private List<PgToken> tokenCharacteristicRegExReplaceAll(List<PgToken> inputTokens, Pattern rePattern, int replGroup, String paramToken) {
		// Character i of this string stands for token i, so match offsets can be used directly as
		// token indices.
		final CharSequence tokenRepresentativesSequence = inputTokens.stream().map(PgToken::representativeCharacter).collect(StringBuilder::new, StringBuilder::append, StringBuilder::append);
		final PgToken matchResultReplacer = new PgToken(PgTokenType.PARAM, paramToken);

		Matcher matcher = rePattern.matcher(tokenRepresentativesSequence);

		int lastPos = 0;
		List<PgToken> result = new ArrayList<>();

		while (matcher.find()) {
			// For tokens ( ? , ? ) the string is "(?,?)" and the match covers indices 1 to 3. So
			// '(' is copied, the three tokens become one param, and lastPos becomes 4.
			int matcherIndex = matcher.start(replGroup);
			for (int i = lastPos; i < matcherIndex; i++) {
				result.add(inputTokens.get(i));
			}
			result.add(matchResultReplacer);
			lastPos = matcher.end(replGroup);
		}
		for (int i = lastPos; i < inputTokens.size(); i++) {
			result.add(inputTokens.get(i));
		}
		return result;
	}

	@Override
	public List<PgToken> normalize(List<PgToken> inputTokens) {
		List<PgToken> tupleParamMergedTokens = tokenCharacteristicRegExReplaceAll(inputTokens, TUPLE_PARAM_REGEX_PATTERN, 0, TUPLE_PARAM_REPLACEMENT);
		return tokenCharacteristicRegExReplaceAll(tupleParamMergedTokens, MULTI_TUPLE_PARAM_REGEX_PATTERN, 0, MULTI_TUPLE_PARAM_REPLACEMENT);
	}
}
