/*
 * Application subclass with no members, so the default Application behaviour applies.
 */
package com.rentador;

import android.app.Application;

public class RentadorApplication extends Application{

}
