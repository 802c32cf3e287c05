/*
 * Abstract network device whose initializer sets the inherited name field.
 */
package de.meldalor.rcoid;

abstract class Esp extends NetworkDevice {

    {
        name="ESP 32 / 8266";

    }


}
