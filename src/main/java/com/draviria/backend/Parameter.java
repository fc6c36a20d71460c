/*
 * Plain pair of key and value strings with no behaviour.
 */
package com.draviria.backend;

class Parameter {
    public String key;
    public String value;	
}
