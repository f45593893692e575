/*
 * Reads a stored xml file of queue messages and turns it into request/response pairs. parse opens
 * the file and reads a list of message records through read, which checks each record's version
 * byte and hands off to readVersion1 or readVersion2 to fill an MQMessageData with its headers,
 * optional rfh2 areas and payload. Messages are grouped by queue name in the order queues first
 * appear. The first queue supplies requests and the second supplies responses, matched by
 * position. Byte-field sizes go through readSize, and typed user properties go through readValue.
 */
package com.ellelia.net.mq;

import com.ellelia.net.MessagePayload;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.UnsupportedVersion;
import com.ellelia.xml.XMLSerializationInput;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Parser for MQ messages stored in xml format.
 */
public class MQParserUtil {

    /**
     * Parses MQ messages from an xml file and pairs requests with responses by queue.
     * @param file - (xml) file to be parsed
     * @return list of {@link MQMessagePair}
     * @throws IOException
     */
    public static List<MQMessagePair>  parse(File file, String charEncoding) throws IOException {
        // Builds pairs by first grouping every record by queue, then matching the i-th message of
        // the first queue with the i-th message of the second. Example: if queue A appears first
        // with 3 messages and queue B has 2, the result has 3 pairs and the third has no response;
        // if B had 4, its last 2 would not appear in any pair. A file with no messages yields an
        // empty list, and more than two distinct queue names raise an IOException. The
        // charEncoding argument is passed down to each record read as the default payload
        // encoding.
        List<MQMessagePair> messagePairs = new ArrayList<MQMessagePair>();
        SerializationInput in = null;
        try {
            in = new XMLSerializationInput(new BufferedInputStream(new FileInputStream(file)), null);
            // The outer class element must be opened before the mqMessage list, and both are
            // closed in reverse order after pairing.
            in.startClass();
            int messagesSize = in.startList("mqMessage");

            // LinkedHashMap keeps queue names in the order they are first seen, which decides
            // which queue counts as requests; a plain HashMap would make that choice
            // unpredictable.
            LinkedHashMap<String, List<MQMessageData>> map = new LinkedHashMap<String, List<MQMessageData>>();
            for (int i = 0; i < messagesSize; i++) {
                MQMessageData message = read(in, charEncoding);
                // Records with the same queue name are appended in file order, which is what makes
                // the position-based matching below line up.
                List<MQMessageData> list = map.get(message.getQueueName());
                if (list == null) {
                    list = new ArrayList<MQMessageData>();
                    map.put(message.getQueueName(), list);
                }
                list.add(message);
            }
            // Copies the keys into a list so the first and second queue can be picked by index.
            List<String> queueNames = new ArrayList<String>();
            for (String queueName : map.keySet()) {
                queueNames.add(queueName);
            }
            // This check runs only after every record has been read, so the whole list is consumed
            // before the file is rejected.
            if (queueNames.size() > 2) {
                throw new IOException("Unexpected number of queues");
            }

            // Both lists start empty, so the pairing loop runs zero times when there are no queues
            // and gives requests without responses when there is a single queue.
            List<MQMessageData> requests = new ArrayList<MQMessageData>();
            if (!queueNames.isEmpty()) {
                requests = map.get(queueNames.get(0));
            }
            List<MQMessageData> responses = new ArrayList<MQMessageData>();
            if (queueNames.size() > 1) {
                responses = map.get(queueNames.get(1));
            }

            // The loop is driven by the request count, so each request gets exactly one pair, with
            // a response only when one exists at the same position.
            for (int i = 0; i < requests.size(); i++) {
                MQMessageData request = requests.get(i);
                MQMessagePair pair = new MQMessagePair(request);
                if (i < responses.size()) {
                    MQMessageData response = responses.get(i);
                    pair.setResponse(response);
                }
                messagePairs.add(pair);
            }
            // The pairing above does not touch the input, so closing the list and class here still
            // follows the reads that came before.
            in.endList();
            in.endClass();
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return messagePairs;
    }


    // --------------------------------------------------------------------------
    // private implementation
    // --------------------------------------------------------------------------

    private static MQMessageData read(SerializationInput in, String charEncoding) throws IOException {
        // Reads one message record. It opens the record's class element, reads the class name and
        // discards it, then uses the byte version to choose the field layout. Versions 1 and 2
        // fill the message and headers objects created here. Any other version throws
        // UnsupportedVersion, which propagates out of parse after its finally block closes the
        // input.
        MQMessageData message = new MQMessageData();
        MQHeadersData headers = new MQHeadersData();
        in.startClass();
        in.readClassName();
        // The version byte is read after the class name and before any field, so it decides how
        // every following field is interpreted.
        int version = in.readByteVersion();
        switch(version) {
        case 1:
            readVersion1(in, message, headers, charEncoding);
            break;
        case 2:
            readVersion2(in, message, headers, charEncoding);
            break;
        default:
            throw new UnsupportedVersion(version);
      }

        // Closes the class element opened at the start, after the version reader has consumed all
        // of the record's fields.
        in.endClass();
        return message;
      }

      /**
       * Reads the version 2 layout. It matches version 1 field by field up to the rfh2 block.
       * There the psc area differs: command is an int, topics come as a list, and a set of boolean
       * subscription flags plus joinMode follow, with no regOpt. After the headers, the payload
       * encoding is taken from the headers' character set when it is non-zero, and a forced custom
       * encoding overrides both.
       */
      private static void readVersion2(SerializationInput in, MQMessageData message,
            MQHeadersData headers, String charEncoding) throws IOException {
        message.setQueueName(in.readString("queueName"));
        // Each optional byte field is stored as a presence flag, then a size, then the bytes; when
        // the flag is false the header is left unset.
        boolean hasAccountingToken = in.readBoolean("accountingTokenNotNull");
        if (hasAccountingToken) {
            // readSize rejects negative sizes before the array is allocated, so a bad size
            // surfaces as an IOException naming the field rather than a
            // NegativeArraySizeException.
            int size = readSize(in, "accountTokenSize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "accountingToken");
            headers.setAccountingToken(bytes);
        }
        headers.setApplicationIdData(in.readString("applicationIdData"));
        headers.setApplicationOriginData(in.readString("applicationOriginData"));
        headers.setBackoutCount(in.readInt("backoutCount"));
        headers.setCharacterSet(in.readInt("characterSet"));
        boolean hasCorrelationId = in.readBoolean("correlationIdNotNull");
        if (hasCorrelationId) {
            int size = readSize(in, "correlationIdSize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "correlationId");
            headers.setCorrelationId(bytes);
        }
        headers.setEncoding(in.readInt("encoding"));
        headers.setExpiry(in.readInt("expiry"));
        headers.setFeedback(in.readInt("feedback"));
        headers.setFormat(in.readString("format"));
        boolean hasGroupId = in.readBoolean("groupIdNotNull");
        if (hasGroupId) {
            int size = readSize(in, "groupIdSize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "groupId");
            headers.setGroupId(bytes);
        }
        headers.setMessageFlags(in.readInt("messageFlags"));
        boolean hasMessageId = in.readBoolean("messageIdNotNull");
        if (hasMessageId) {
            int size = readSize(in, "messageIdSize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "messageId");
            headers.setMessageId(bytes);
        }
        headers.setMessageSequenceNumber(in.readInt("messageSequenceNumber"));
        headers.setMessageType(in.readInt("messageType"));
        headers.setOffset(in.readInt("offset"));
        headers.setOriginalLength(in.readInt("originalLength"));
        headers.setPersistence(in.readInt("persistence"));
        headers.setPriority(in.readInt("priority"));
        headers.setPutApplicationName(in.readString("putApplicationName"));
        headers.setPutApplicationType(in.readInt("putApplicationType"));
        // Here the flag itself is named putDateTime and is followed by seven int components when
        // true.
        boolean hasPutdatetime = in.readBoolean("putDateTime");
        if (hasPutdatetime) {
            // A new GregorianCalendar starts at the current time, so every field not set below
            // keeps its current value, including the time zone.
            GregorianCalendar putDateTime = new GregorianCalendar();
            putDateTime.set(Calendar.YEAR, in.readInt("year"));
            // The stored value is passed to Calendar.MONTH unchanged, and Calendar counts months
            // from zero, so 0 means January.
            putDateTime.set(Calendar.MONTH, in.readInt("month"));
            putDateTime.set(Calendar.DAY_OF_MONTH, in.readInt("dayOfMonth"));
            putDateTime.set(Calendar.HOUR_OF_DAY, in.readInt("hourOfDay"));
            putDateTime.set(Calendar.MINUTE, in.readInt("minute"));
            putDateTime.set(Calendar.SECOND, in.readInt("second"));
            putDateTime.set(Calendar.MILLISECOND, in.readInt("millis"));
            headers.setPutDateTime(putDateTime);
        }
        headers.setReplyToQueueManagerName(in.readString("replyToQueueManagerName"));
        headers.setReplyToQueueName(in.readString("replyToQueueName"));
        headers.setReport(in.readInt("report"));
        headers.setUserId(in.readString("userId"));

        // The rfh2 block and each of its mcd, psc, jms and usr areas are optional. Each is led by
        // its own boolean flag, in this fixed order.
        boolean hasRfh2 = in.readBoolean("rfh2");
        if (hasRfh2) {
            RFH2Headers rfh2Headers = new RFH2Headers();
            rfh2Headers.setVersion(in.readInt("version"));
            rfh2Headers.setEncoding(in.readInt("encoding"));
            rfh2Headers.setCodedCharSetId(in.readInt("codedCharSetId"));
            rfh2Headers.setFormat(in.readString("format"));
            rfh2Headers.setFlags(in.readInt("flags"));
            rfh2Headers.setNameValueCodedCharSetId(in.readInt("nameValueCodedCharSetId"));

            boolean hasMcd = in.readBoolean("mcd");
            if (hasMcd) {
                McdAreaData mcdArea = new McdAreaData();
                mcdArea.setMcdArea(in.readString("mcdArea"));
                mcdArea.setMessageDomain(in.readString("messageDomain"));
                mcdArea.setMessageSet(in.readString("messageSet"));
                mcdArea.setMessageType(in.readString("messageType"));
                mcdArea.setOutputFormat(in.readString("outputFormat"));
                rfh2Headers.setMcdArea(mcdArea);
            }

            boolean hasPsc = in.readBoolean("psc");
            if (hasPsc) {
                PscAreaData pscArea = new PscAreaData();
                pscArea.setPscArea(in.readString("pscArea"));
                pscArea.setCommand(in.readInt("command"));
                // Topics are a counted list. Each item is introduced with prepareForListItem
                // before its topic string is read, and endList closes the list before the
                // remaining psc fields.
                int size = in.startList("topics");
                for (int i = 0; i < size; i++) {
                    in.prepareForListItem();
                    String topic = in.readString("topic");
                    pscArea.addTopic(topic);
                }
                in.endList();
                pscArea.setSubIdentity(in.readString("subIdentity"));
                pscArea.setSubscriptionQueue(in.readString("subscriptionQueue"));
                pscArea.setSubscriptionQueueManager(in.readString("subscriptionQueueManager"));
                pscArea.setSubPoint(in.readString("subPoint"));
                pscArea.setFilter(in.readString("filter"));
                pscArea.setSubName(in.readString("subName"));
                pscArea.setSubUserData(in.readString("subUserData"));
                pscArea.setAddName(in.readBoolean("addName"));
                pscArea.setCorrelAsId(in.readBoolean("correlAsId"));
                pscArea.setFullResponse(in.readBoolean("fullResponse"));
                pscArea.setInformIfRetained(in.readBoolean("informIfRet"));
                pscArea.setLocal(in.readBoolean("local"));
                pscArea.setNewPubsOnly(in.readBoolean("newPubsOnly"));
                pscArea.setNoAlteration(in.readBoolean("noAlteration"));
                pscArea.setPubOnReqOnly(in.readBoolean("pubOnReqOnly"));
                pscArea.setVariableUserId(in.readBoolean("variableUserId"));
                pscArea.setJoinMode(in.readInt("joinMode"));
                rfh2Headers.setPscArea(pscArea);
            }

            boolean hasJms = in.readBoolean("jms");
            if (hasJms) {
                JmsAreaData jmsArea = new JmsAreaData();
                jmsArea.setJmsArea(in.readString("jmsArea"));
                jmsArea.setDestination(in.readString("destination"));
                jmsArea.setReplyTo(in.readString("replyTo"));
                jmsArea.setExpiration(in.readLong("expiration"));
                jmsArea.setCorrelationId(in.readString("correlationId"));
                jmsArea.setPriority(in.readInt("priority"));
                jmsArea.setDeliveryMode(in.readInt("deliveryMode"));
                jmsArea.setTimestamp(in.readLong("timestamp"));
                rfh2Headers.setJmsArea(jmsArea);
            }

            boolean hasUsr = in.readBoolean("usr");
            if (hasUsr) {
                UsrAreaData usrArea = new UsrAreaData();
                usrArea.setUsrArea(in.readString("usrArea"));
                // Each property carries a key, a type name and a value, and readValue picks the
                // reader for the value from that type name.
                int size = in.startList("property");
                for (int i = 0; i < size; i++) {
                    in.prepareForListItem();
                    String key = in.readString("key");
                    String type = in.readString("type");
                    Object value = readValue(in, type);
                    usrArea.addProperty(key, value);
                }
                in.endList();
                rfh2Headers.setUsrArea(usrArea);
            }
            // The rfh2 headers are attached only when the rfh2 flag was set; otherwise the headers
            // keep no rfh2 data.
            headers.setRFH2Headers(rfh2Headers);
        }

        message.setHeaders(headers);
        boolean hasBody = in.readBoolean("bodyNotNull");
        if (hasBody) {
            int size = readSize(in, "bodySize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "body");
            // body bytes are consumed but not used; the payload comes from "message"
        }
        // The payload stays null when messageNotNull is false, and the message is given that null
        // payload.
        MessagePayload payload = null;
        boolean hasMessage = in.readBoolean("messageNotNull");
        if (hasMessage) {
            int size = readSize(in, "messageSize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "message");

            // If CharacterSet is specified in headers we use it to decode the message body
            if (headers.getCharacterSet() != 0) {
                // Example: with a header character set of 0 the caller's charEncoding is kept,
                // while any other value is mapped to an encoding name by
                // MQMessagingUtil.getCharacterEncoding. Reassigning the parameter affects only
                // this call.
                charEncoding = MQMessagingUtil.getCharacterEncoding(headers.getCharacterSet());
            }

            // This check runs after the character set check, so when FORCE_CUSTOM_ENCODING is on,
            // CUSTOM_FORCED_ENCODING wins over both the header value and the caller's encoding.
            if (MQMessagingUtil.FORCE_CUSTOM_ENCODING) {
                charEncoding = MQMessagingUtil.CUSTOM_FORCED_ENCODING;
            }
            // The raw bytes are kept together with the chosen encoding name; no decoding happens
            // in this method.
            payload = new MessagePayload(bytes, charEncoding);
        }
        message.setPayload(payload);
    }

    /**
     * Reads the version 1 layout. Its psc area holds a single topic, reads command as a string and
     * ends with regOpt, with no topic list or boolean subscription flags. The payload is built
     * with the caller's charEncoding, without the character set and forced-encoding checks of
     * version 2.
     */
    private static void readVersion1(SerializationInput in, MQMessageData message,
            MQHeadersData headers, String charEncoding) throws IOException {
        message.setQueueName(in.readString("queueName"));
        boolean hasAccountingToken = in.readBoolean("accountingTokenNotNull");
        if (hasAccountingToken) {
            int size = readSize(in, "accountTokenSize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "accountingToken");
            headers.setAccountingToken(bytes);
        }
        headers.setApplicationIdData(in.readString("applicationIdData"));
        headers.setApplicationOriginData(in.readString("applicationOriginData"));
        headers.setBackoutCount(in.readInt("backoutCount"));
        headers.setCharacterSet(in.readInt("characterSet"));
        boolean hasCorrelationId = in.readBoolean("correlationIdNotNull");
        if (hasCorrelationId) {
            int size = readSize(in, "correlationIdSize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "correlationId");
            headers.setCorrelationId(bytes);
        }
        headers.setEncoding(in.readInt("encoding"));
        headers.setExpiry(in.readInt("expiry"));
        headers.setFeedback(in.readInt("feedback"));
        headers.setFormat(in.readString("format"));
        boolean hasGroupId = in.readBoolean("groupIdNotNull");
        if (hasGroupId) {
            int size = readSize(in, "groupIdSize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "groupId");
            headers.setGroupId(bytes);
        }
        headers.setMessageFlags(in.readInt("messageFlags"));
        boolean hasMessageId = in.readBoolean("messageIdNotNull");
        if (hasMessageId) {
            int size = readSize(in, "messageIdSize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "messageId");
            headers.setMessageId(bytes);
        }
        headers.setMessageSequenceNumber(in.readInt("messageSequenceNumber"));
        headers.setMessageType(in.readInt("messageType"));
        headers.setOffset(in.readInt("offset"));
        headers.setOriginalLength(in.readInt("originalLength"));
        headers.setPersistence(in.readInt("persistence"));
        headers.setPriority(in.readInt("priority"));
        headers.setPutApplicationName(in.readString("putApplicationName"));
        headers.setPutApplicationType(in.readInt("putApplicationType"));
        boolean hasPutdatetime = in.readBoolean("putDateTime");
        if (hasPutdatetime) {
            GregorianCalendar putDateTime = new GregorianCalendar();
            putDateTime.set(Calendar.YEAR, in.readInt("year"));
            putDateTime.set(Calendar.MONTH, in.readInt("month"));
            putDateTime.set(Calendar.DAY_OF_MONTH, in.readInt("dayOfMonth"));
            putDateTime.set(Calendar.HOUR_OF_DAY, in.readInt("hourOfDay"));
            putDateTime.set(Calendar.MINUTE, in.readInt("minute"));
            putDateTime.set(Calendar.SECOND, in.readInt("second"));
            putDateTime.set(Calendar.MILLISECOND, in.readInt("millis"));
            headers.setPutDateTime(putDateTime);
        }
        headers.setReplyToQueueManagerName(in.readString("replyToQueueManagerName"));
        headers.setReplyToQueueName(in.readString("replyToQueueName"));
        headers.setReport(in.readInt("report"));
        headers.setUserId(in.readString("userId"));

        boolean hasRfh2 = in.readBoolean("rfh2");
        if (hasRfh2) {
            RFH2Headers rfh2Headers = new RFH2Headers();
            rfh2Headers.setVersion(in.readInt("version"));
            rfh2Headers.setEncoding(in.readInt("encoding"));
            rfh2Headers.setCodedCharSetId(in.readInt("codedCharSetId"));
            rfh2Headers.setFormat(in.readString("format"));
            rfh2Headers.setFlags(in.readInt("flags"));
            rfh2Headers.setNameValueCodedCharSetId(in.readInt("nameValueCodedCharSetId"));

            boolean hasMcd = in.readBoolean("mcd");
            if (hasMcd) {
                McdAreaData mcdArea = new McdAreaData();
                mcdArea.setMcdArea(in.readString("mcdArea"));
                mcdArea.setMessageDomain(in.readString("messageDomain"));
                mcdArea.setMessageSet(in.readString("messageSet"));
                mcdArea.setMessageType(in.readString("messageType"));
                mcdArea.setOutputFormat(in.readString("outputFormat"));
                rfh2Headers.setMcdArea(mcdArea);
            }

            boolean hasPsc = in.readBoolean("psc");
            if (hasPsc) {
                PscAreaData pscArea = new PscAreaData();
                pscArea.setPscArea(in.readString("pscArea"));
                // Only one topic is stored per record in this layout. It goes through addTopic,
                // the same call version 2 uses for each list item.
                pscArea.addTopic(in.readString("topic"));
                pscArea.setSubscriptionQueue(in.readString("subscriptionQueue"));
                pscArea.setSubIdentity(in.readString("subIdentity"));
                pscArea.setSubscriptionQueueManager(in.readString("subscriptionQueueManager"));
                // command is read as a string here, while version 2 reads it as an int, so the two
                // layouts pass different types to setCommand.
                pscArea.setCommand(in.readString("command"));
                pscArea.setSubPoint(in.readString("subPoint"));
                pscArea.setFilter(in.readString("filter"));
                pscArea.setSubName(in.readString("subName"));
                pscArea.setSubUserData(in.readString("subUserData"));
                pscArea.setRegOpt(in.readString("regOpt"));
                rfh2Headers.setPscArea(pscArea);
            }

            boolean hasJms = in.readBoolean("jms");
            if (hasJms) {
                JmsAreaData jmsArea = new JmsAreaData();
                jmsArea.setJmsArea(in.readString("jmsArea"));
                jmsArea.setDestination(in.readString("destination"));
                jmsArea.setReplyTo(in.readString("replyTo"));
                jmsArea.setExpiration(in.readLong("expiration"));
                jmsArea.setCorrelationId(in.readString("correlationId"));
                jmsArea.setPriority(in.readInt("priority"));
                jmsArea.setDeliveryMode(in.readInt("deliveryMode"));
                jmsArea.setTimestamp(in.readLong("timestamp"));
                rfh2Headers.setJmsArea(jmsArea);
            }

            boolean hasUsr = in.readBoolean("usr");
            if (hasUsr) {
                UsrAreaData usrArea = new UsrAreaData();
                usrArea.setUsrArea(in.readString("usrArea"));
                int size = in.startList("property");
                for (int i = 0; i < size; i++) {
                    in.prepareForListItem();
                    String key = in.readString("key");
                    String type = in.readString("type");
                    Object value = readValue(in, type);
                    usrArea.addProperty(key, value);
                }
                in.endList();
                rfh2Headers.setUsrArea(usrArea);
            }
            headers.setRFH2Headers(rfh2Headers);
        }

        message.setHeaders(headers);
        boolean hasBody = in.readBoolean("bodyNotNull");
        if (hasBody) {
            int size = readSize(in, "bodySize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "body");
            // body bytes are consumed but not used; the payload comes from "message"
        }
        MessagePayload payload = null;
        boolean hasMessage = in.readBoolean("messageNotNull");
        if (hasMessage) {
            int size = readSize(in, "messageSize");
            byte[] bytes = new byte[size];
            in.readFully(bytes, "message");
            // The encoding is the caller's charEncoding as passed into parse.
            payload = new MessagePayload(bytes, charEncoding);
        }
        message.setPayload(payload);
    }

    /**
     * Reads a named int used as a byte-array length and throws an IOException for any negative
     * value. Zero is accepted and gives an empty array. Example: a stored bodySize of -1 gives the
     * message "Invalid bodySize: -1".
     */
    private static int readSize(SerializationInput in, String name) throws IOException {
        int size = in.readInt(name);
        if (size < 0) {
            throw new IOException("Invalid " + name + ": " + size);
        }
        return size;
    }


    /**
     * Maps the stored type name to a typed read of the field named value and returns the result
     * boxed; for example "integer" gives an Integer and "boolean" gives a Boolean. Names are
     * matched exactly and case-sensitively, so "Integer" is not recognised. For an unknown type
     * only a warning is logged, nothing more is read from the input, null is returned, and the
     * caller passes that null to addProperty.
     */
    private static Object readValue(SerializationInput in, String type) throws IOException {
        Object obj = null;
        if ("string".equals(type)) {
            obj = in.readString("value");
        } else if ("integer".equals(type)) {
            obj = in.readInt("value");
        } else if ("long".equals(type)) {
            obj = in.readLong("value");
        } else if ("short".equals(type)) {
            obj = in.readShort("value");
        } else if ("byte".equals(type)) {
            obj = in.readByte("value");
        } else if ("float".equals(type)) {
            obj = in.readFloat("value");
        } else if ("double".equals(type)) {
            obj = in.readDouble("value");
        } else if ("boolean".equals(type)) {
            obj = in.readBoolean("value");
        } else {
            Logger.getLogger().warn("Object type not supported: " + type);
        }
        return obj;
    }


}
