/*
 * Checks that ConsumersReadyChecker.checkConsumerTag gives up with code 1201 for a consumer on a
 * null channel, which has never been given a consumer tag.
 */
package org.braretro.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.braretro.exceptions.ExceptionsPackageRegister;
import org.braretro.exceptions.MessageBusDriverException;
import org.junit.Test;

import com.rabbitmq.client.DefaultConsumer;

public class ConsumersReadyCheckerTest {

	@Test
	public void itGivesUpWhenNoConsumerTagComes() {
		// Fills the accessor slots before the checker is called.
		ExceptionsPackageRegister.registerPackageAccessorsImpls();
		try {
			new ConsumersReadyChecker().checkConsumerTag(new DefaultConsumer(null));
			fail("no MessageBusDriverException");
		} catch (MessageBusDriverException e) {
			assertEquals(1201, e.CODE);
		}
	}
}
