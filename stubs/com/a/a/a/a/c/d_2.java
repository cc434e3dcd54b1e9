// Stand-in for the object-storage SDK's task handler type (only declared, never used).
package com.a.a.a.a.c;

public class d_2 {
}
