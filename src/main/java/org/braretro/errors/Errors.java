/*
 * Catalogue of fixed error descriptors for a message-bus client: each constant pairs a numeric
 * code with a one-line summary and a longer explanation, which are read through three getters or
 * joined into one line by toString. The codes are grouped by hundreds. The leading digits name the
 * step that failed (channel creation, exchange or queue declaration, binding, publishing, pulling,
 * pushed delivery, cancellation, results queue, argument checks, consumer tag, exhausted
 * connections). The last two digits name the suspected cause.
 */
package org.braretro.errors;

/**
 * Each constant exists once per class loader and can be compared with ==; equality and compareTo
 * follow the enum identity and declaration order, not the numeric code.
 */
public enum Errors {
	/*
	 * This class just defines some error codes, used to emphasize some specific error, or identifying some specific
	 * action, or similar. Error codes are unique, and it's codes begin with the same number of the section of the
	 * code where they are used. Thus, code n01 (.) corresponds to section n. Inside each section, sometimes, there
	 * are several 'subsections' too
	 */
	
	CREATING_CHANNEL_CULPRIT_CONN (   101,
			"Exception creating channel", "There was a Exception when we tried to obtain a channel from the designated effective connection. We believe the connection might be closed."
	),
	/**
	 * In sections 1 to 7 the suffix 01 blames a closed channel or connection and 02 a network
	 * fault or a break on the broker side, so 101 and 102 describe the same failed step with
	 * different culprits.
	 */
	CREATING_CHANNEL_CULPRIT_SERVER_OR_NET (   102,
			"Exception creating channel", "There was a Exception when we tried to obtaing a channel from the designated effective connection. We believe there could be a network issue, or maybe the server unexpectedly broke the connection."
	),
	DECLARING_EXCHANGE_CULPRIT_CHANNEL(   201,
			"Exception declaring exchange",	"There was a Exception when we tried to declare a exchange using the current channel. We believe the channel, or even the connection too, could be closed. "
	),
	DECLARING_EXCHANGE_CULPRIT_SERVER_OR_NET (   202,
			"Exception declaring exchange", "There was a Exception when we tried to declare a exchange using the current channel. We believe there could be a network issue, or maybe the server unexpectedly broke the channel, or even the connection."
	),
	PUBLISHING_CULPRIT_CHANNEL(   301,
			"Exception publishing", "There was a Exception when we tried to publish using the current channel. We believe the channel, or even the connection too, could be closed. "
	),
	PUBLISHING_CULPRIT_SERVER_OR_NET (   302,
			"Exception publishing", "There was a Exception when we tried to publish using the current channel. We believe there could be a network issue, or maybe the server unexpectedly broke the channel, or even the connection."
	),
	DECLARING_QUEUE_CULPRIT_CHANNEL (   401,
			"Exception declaring queue", "There was a Exception when we tried to declare a queue, and to get its name, using the current channel. We believe the channel, or even the connection too, could be closed. "
	),
	DECLARING_QUEUE_CULPRIT_SERVER_OR_NET (   402,
			"Exception declaring queue", "There was a Exception when we tried to declare a queue, and to get its name, using the current channel. We believe there could be a network issue, or maybe the server unexpectedly broke the channel, or even the connection."
	),
	BINDING_QUEUE_CULPRIT_CHANNEL (   501,
			"Exception binding queue", "There was a Exception when we tried to bind a queue to a exchange using the current channel. We believe the channel, or even the connection too, could be closed. "
	),
	BINDING_QUEUE_CULPRIT_SERVER_OR_NET (   502,
			"Exception binding queue", "There was a Exception when we tried to to bind a queue to a exchange using the current channel. We believe there could be a network issue, or maybe the server unexpectedly broke the channel, or even the connection."
	),
	BASICGET_CULPRIT_CHANNEL (   601,
			"Exception pulling one item", "There was a Exception when we tried to pull one item using the current channel. We believe the channel, or even the connection too, could be closed. "
	),
	BASICGET_CULPRIT_SERVER_OR_NET (   602,
			"Exception pulling an item", "There was a Exception when we tried to pull one item using the current channel. We believe there could be a network issue, or maybe the server unexpectedly broke the channel, or even the connection."
	),
	BASICCONSUME_CULPRIT_CHANNEL (   701,
			"Exception executing a basicConsume action","There was a Exception when we tried to execute a basicConsume using the current channel. We believe the channel, or even the connection too, could be closed. "
	),
	BASICCONSUME_CULPRIT_SERVER_OR_NET (   702,
			"Exception executing a basicConsume action", "There was a Exception when we tried to execute a basicConsume using the current channel. We believe there could be a network issue, or maybe the server unexpectedly broke the channel, or even the connection."
	),
	/**
	 * Section 8 leaves the 01/02 pattern: 801 still blames the channel, while 802 and 803 describe
	 * a consumer that was cancelled or interrupted.
	 */
	CONSUMER_NEXTDELIVERY_CULPRIT_CHANNEL (   801,
			"Exception while waiting for an item to be pushed to us", "There was a Exception when we were waiting for an item using the current channel. We believe the channel, or even the connection too, could be closed. "
	),
	CONSUMER_NEXTDELIVERY_CONSUMER_CANCELLED (   802,
			"Exception while waiting for an item to be pushed to us", "There was a Exception when we were waiting for an item using the current channel. The consumer was unexpectedly cancelled. "
	),
	CONSUMER_NEXTDELIVERY_CONSUMER_INTERRUPTED (   803,
			"Exception while waiting for an item to be pushed to us", "There was a Exception when we were waiting for an item using the current channel. The consumer was interrupted because of some error. "
	),
	CONSUMER_CANCELLATION (   901,
			"Exception when we tried to cancel the consumer", "There was a Exception when we were trying to cancel the consumer on purpose."
	),
	/**
	 * Section 10 is about the local results queue rather than the broker; the text blames a
	 * capacity set too small or items not removed fast enough.
	 */
	RESULTS_QUEUE_ILLEGAL_STATE (   1001,
			"Exception related to the state of the results queue", "There was a Exception. Probably, the results queue is full. It could be because the capacity set for this queue is too small, or it might be that you're not removing the messages from the queue (or not fast enough)"
	),
	/**
	 * Codes 1101 to 1103 share section 11 and, by their texts, describe a null or empty
	 * destination, a null message or a null callback queue.
	 */
	ILLEGAL_DESTINATION (  1101,
			"The exchange, subscription tag or queue name provided is not valid", "The exchange, subscription tag or queue name provided is not valid: it's null or empty. We won't perform the requested action."
	),
	NULL_MESSAGE (1102,
			"The message provided is null", "The message provided is null. We won't send it."
	),
	NULL_QUEUE (1103,
			"The queue provided is null", "The queue provided as a callback object is null. We won't use it."
	),
	/**
	 * The only entry in section 12 covers a consumer tag the broker did not send back in time.
	 */
	UNAVAILABLE_CONSUMER_TAG (1201,
			"The server-broker didn't returned a consumer tag on time",	"The broker didn't send back a consumer tag in a reasonable time. There could be network issues, or it could be overloaded, or experiencing problems. You can retry this action later (seconds) or contact the brokers' administrator if the problem persists."
	),
	/**
	 * Section 13 splits by direction: 1301 for publishing connections and 1302 for consuming ones.
	 */
	PUBLISH_CONNECTIONS_EXHAUSTED (   1301,
			"We run out of publish connections: all boxes down", "It seems all the publishing boxes are down, thus making us run out of connections. Please, check the boxes state ASAP."
	),
	CONSUME_CONNECTIONS_EXHAUSTED (   1302,
			"We run out of consume connections: all boxes down", "It seems all the consuming boxes are down, thus making us run out of connections. Please, check the boxes state ASAP."
	);
	
	/**
	 * These are final and are set once per constant by the constructor, so every constant is
	 * immutable after class initialization.
	 */
	private final int code;
	private final String shortDescription;
	private final String longDescription;

	/**
	 * Enum constructors are implicitly private, so the constants above are the only instances;
	 * nothing here checks that codes are unique, so a new constant has to pick an unused number
	 * inside its section.
	 */
	Errors (int code, String shortDescription, String longDescription) {
		this.code = code;
		this.shortDescription = shortDescription;
		this.longDescription = longDescription;
	}
        
        public int getCode() {
            return code;
        }
        
        public String getShortDescription() {
            return shortDescription;
        }
        
        public String getLongDescription() {
            return longDescription;
        }

	@Override
	public String toString() {
		// Joins the three parts with ": ", for example NULL_MESSAGE prints as "1102: The message
		// provided is null: The message provided is null. We won't send it."; name() still returns
		// the constant name.
		return this.code + ": " + this.shortDescription + ": " + this.longDescription;
	}
}
