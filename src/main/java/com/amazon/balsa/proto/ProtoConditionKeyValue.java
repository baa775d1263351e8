/*
 * Pairs each supported condition key's policy-text spelling, such as aws:SourceIp, with its
 * protobuf ConditionKeyValue. getKeyString gives the text form and getKeyValue gives the proto
 * form of the same constant.
 */
package com.amazon.balsa.proto;

/**
 * Map of ConditionKeyValue supported by IAM to their proto representation.
 */
public enum ProtoConditionKeyValue
{

AwsSourceIp(Balsa.ConditionKeyValue.AWS_SOURCE_IP,"aws:SourceIp"),
AwsCurrentTime(Balsa.ConditionKeyValue.AWS_CURRENT_TIME,"aws:CurrentTime"),
AwsUserAgent(Balsa.ConditionKeyValue.AWS_USER_AGENT,"aws:UserAgent"),
AwsSecureTransport(Balsa.ConditionKeyValue.AWS_SECURE_TRANSPORT,"aws:SecureTransport");

private Balsa.ConditionKeyValue value_;
private String key_;

ProtoConditionKeyValue(Balsa.ConditionKeyValue value, String key)
{
  value_ = value;
  key_ = key;
}

public Balsa.ConditionKeyValue getKeyValue()
{
  return value_;
}

public String getKeyString()
{
  return key_;
}
}
