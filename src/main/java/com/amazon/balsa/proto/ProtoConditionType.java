/*
 * Maps condition operator names as written in a policy to protobuf ConditionType values. Constant
 * names match the operator names, so Enum.valueOf on a name finds the constant and getType returns
 * its proto value. Many constants are aliases that share one proto value, so going from proto
 * value back to name is not one-to-one.
 */
package com.amazon.balsa.proto;

/**
 * Map of ConditionType supported by IAM to their proto representation.
 */
public enum ProtoConditionType {
/**
 * Each base string, date, numeric and IP operator has a long form and a short form with the same
 * proto value. valueOf is case-sensitive, so streq resolves but Streq does not.
 */
StringEquals(Balsa.ConditionType.STRING_EQUALS),
streq(Balsa.ConditionType.STRING_EQUALS),
StringNotEquals(Balsa.ConditionType.STRING_NOT_EQUALS),
strneq(Balsa.ConditionType.STRING_NOT_EQUALS),
StringEqualsIgnoreCase(Balsa.ConditionType.STRING_EQUALS_IGNORE_CASE),
streqi(Balsa.ConditionType.STRING_EQUALS_IGNORE_CASE),
StringNotEqualsIgnoreCase(Balsa.ConditionType.STRING_NOT_EQUALS_IGNORE_CASE),
strneqi(Balsa.ConditionType.STRING_NOT_EQUALS_IGNORE_CASE),
StringLike(Balsa.ConditionType.STRING_LIKE),
strl(Balsa.ConditionType.STRING_LIKE),
StringNotLike(Balsa.ConditionType.STRING_NOT_LIKE),
strnl(Balsa.ConditionType.STRING_NOT_LIKE),
DateEquals(Balsa.ConditionType.DATE_EQUALS),
dateeq(Balsa.ConditionType.DATE_EQUALS),
DateNotEquals(Balsa.ConditionType.DATE_NOT_EQUALS),
dateneq(Balsa.ConditionType.DATE_NOT_EQUALS),
DateLessThan(Balsa.ConditionType.DATE_LESS_THAN),
datelt(Balsa.ConditionType.DATE_LESS_THAN),
DateLessThanEquals(Balsa.ConditionType.DATE_LESS_THAN_EQUALS),
datelte(Balsa.ConditionType.DATE_LESS_THAN_EQUALS),
DateGreaterThan(Balsa.ConditionType.DATE_GREATER_THAN),
dategt(Balsa.ConditionType.DATE_GREATER_THAN),
DateGreaterThanEquals(Balsa.ConditionType.DATE_GREATER_THAN_EQUALS),
dategte(Balsa.ConditionType.DATE_GREATER_THAN_EQUALS),
NumericEquals(Balsa.ConditionType.NUMERIC_EQUALS),
numeq(Balsa.ConditionType.NUMERIC_EQUALS),
NumericNotEquals(Balsa.ConditionType.NUMERIC_NOT_EQUALS),
numneq(Balsa.ConditionType.NUMERIC_NOT_EQUALS),
NumericLessThan(Balsa.ConditionType.NUMERIC_LESS_THAN),
numlt(Balsa.ConditionType.NUMERIC_LESS_THAN),
NumericLessThanEquals(Balsa.ConditionType.NUMERIC_LESS_THAN_EQUALS),
numlte(Balsa.ConditionType.NUMERIC_LESS_THAN_EQUALS),
NumericGreaterThan(Balsa.ConditionType.NUMERIC_GREATER_THAN),
numgt(Balsa.ConditionType.NUMERIC_GREATER_THAN),
NumericGreaterThanEquals(Balsa.ConditionType.NUMERIC_GREATER_THAN_EQUALS),
numgte(Balsa.ConditionType.NUMERIC_GREATER_THAN_EQUALS),
IpAddress(Balsa.ConditionType.IP_ADDRESS),
ipaddr(Balsa.ConditionType.IP_ADDRESS),
NotIpAddress(Balsa.ConditionType.NOT_IP_ADDRESS),
nipaddr(Balsa.ConditionType.NOT_IP_ADDRESS),
/**
 * Bool and Null have no short alias, so only these exact spellings resolve.
 */
Bool(Balsa.ConditionType.BOOL),
Null(Balsa.ConditionType.NULL),
/**
 * ARN operators accept both ARN and Arn capitalisation, and each pair maps to one proto value.
 */
ARNEquals(Balsa.ConditionType.ARN_EQUALS),
ArnEquals(Balsa.ConditionType.ARN_EQUALS),
ARNLike(Balsa.ConditionType.ARN_LIKE),
ArnLike(Balsa.ConditionType.ARN_LIKE),
ARNNotEquals(Balsa.ConditionType.ARN_NOT_EQUALS),
ArnNotEquals(Balsa.ConditionType.ARN_NOT_EQUALS),
ARNNotLike(Balsa.ConditionType.ARN_NOT_LIKE),
ArnNotLike(Balsa.ConditionType.ARN_NOT_LIKE),

/**
 * Binary operators exist only in long form.
 */
BinaryEquals(Balsa.ConditionType.BINARY_EQUALS),
BinaryNotEquals(Balsa.ConditionType.BINARY_NOT_EQUALS),

// if exists variants
BinaryEqualsIfExists(Balsa.ConditionType.BINARY_EQUALS_IF_EXISTS),
BinaryNotEqualsIfExists(Balsa.ConditionType.BINARY_NOT_EQUALS_IF_EXISTS),

/**
 * Each IfExists constant maps to its own proto value, not to its base operator's value, so the
 * if-exists behaviour stays visible in the proto type. None of them has a short alias.
 */
NotIpAddressIfExists(Balsa.ConditionType.NOT_IP_ADDRESS_IF_EXISTS),

StringEqualsIfExists(Balsa.ConditionType.STRING_EQUALS_IF_EXISTS),
StringEqualsIgnoreCaseIfExists(Balsa.ConditionType.STRING_EQUALS_IGNORE_CASE_IF_EXISTS),
StringLikeIfExists(Balsa.ConditionType.STRING_LIKE_IF_EXISTS),
StringNotEqualsIfExists(Balsa.ConditionType.STRING_NOT_EQUALS_IF_EXISTS),
StringNotEqualsIgnoreCaseIfExists(Balsa.ConditionType.STRING_NOT_EQUALS_IGNORE_CASE_IF_EXISTS),
StringNotLikeIfExists(Balsa.ConditionType.STRING_NOT_LIKE_IF_EXISTS),

DateEqualsIfExists(Balsa.ConditionType.DATE_EQUALS_IF_EXISTS),
DateNotEqualsIfExists(Balsa.ConditionType.DATE_NOT_EQUALS_IF_EXISTS),
DateLessThanIfExists(Balsa.ConditionType.DATE_LESS_THAN_IF_EXISTS),
DateLessThanEqualsIfExists(Balsa.ConditionType.DATE_LESS_THAN_EQUALS_IF_EXISTS),
DateGreaterThanIfExists(Balsa.ConditionType.DATE_GREATER_THAN_IF_EXISTS),
DateGreaterThanEqualsIfExists(Balsa.ConditionType.DATE_GREATER_THAN_EQUALS_IF_EXISTS),

NumericEqualsIfExists(Balsa.ConditionType.NUMERIC_EQUALS_IF_EXISTS),
NumericNotEqualsIfExists(Balsa.ConditionType.NUMERIC_NOT_EQUALS_IF_EXISTS),
NumericLessThanIfExists(Balsa.ConditionType.NUMERIC_LESS_THAN_IF_EXISTS),
NumericLessThanEqualsIfExists(Balsa.ConditionType.NUMERIC_LESS_THAN_EQUALS_IF_EXISTS),
NumericGreaterThanIfExists(Balsa.ConditionType.NUMERIC_GREATER_THAN_IF_EXISTS),
NumericGreaterThanEqualsIfExists(Balsa.ConditionType.NUMERIC_GREATER_THAN_EQUALS_IF_EXISTS),

IpAddressIfExists(Balsa.ConditionType.IP_ADDRESS_IF_EXISTS),
BoolIfExists(Balsa.ConditionType.BOOL_IF_EXISTS),

/**
 * If-exists ARN variants are spelled only with Arn, so a name like ARNEqualsIfExists makes valueOf
 * throw IllegalArgumentException.
 */
ArnEqualsIfExists(Balsa.ConditionType.ARN_EQUALS_IF_EXISTS),
ArnNotEqualsIfExists(Balsa.ConditionType.ARN_NOT_EQUALS_IF_EXISTS),
ArnLikeIfExists(Balsa.ConditionType.ARN_LIKE_IF_EXISTS),
ArnNotLikeIfExists(Balsa.ConditionType.ARN_NOT_LIKE_IF_EXISTS);

/**
 * Set once by the constructor. Several constants can hold the same value.
 */
private Balsa.ConditionType type_;
ProtoConditionType (Balsa.ConditionType type)
{
  type_ = type;
}

/**
 * For an alias pair such as NumericEquals and numeq, the result is identical, so the caller cannot
 * tell which spelling the policy used.
 */
public Balsa.ConditionType getType()
{
  return type_;
}
}
